/*
 * Pairs an own live-location share with the run driving it.
 */
package de.quavilin.pikopop.livelocation

import de.quavilin.pikopop.feature.timeline.OwnLiveLocation

internal class Running(
    val share: OwnLiveLocation,
    val run: LiveLocationRun,
)
