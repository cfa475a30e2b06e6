package de.quavilin.pikopop.feature.timeline

/**
 * The few facts about the visible rows that the list reports as it scrolls.
 */
internal data class VisibleWindow(
    val atNewest: Boolean,
    val topmostIndex: Int,
    val itemCount: Int,
)
