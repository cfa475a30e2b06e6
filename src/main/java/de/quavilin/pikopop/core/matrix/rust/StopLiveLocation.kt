/*
 * Stops live location sharing through the given source for the repository.
 */
package de.quavilin.pikopop.core.matrix.rust

internal suspend fun stopLiveLocation(source: LiveLocationSource) = source.stop()
