/*
 * Starts live location sharing through the source for durationMillis, returning its string result.
 */
package de.quavilin.pikopop.core.matrix.rust

internal suspend fun startLiveLocation(source: LiveLocationSource, durationMillis: Long): String =
    source.start(durationMillis)
