package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/**
 * Was das Einlesen eines Timeline-Items ergibt, ohne dass dafür ein echtes
 * Rust-Item nötig wäre.
 */
sealed interface RawTimelineItem {
    /**
     * An item that was read successfully as a timeline event the client can display.
     */
    data class Event(val event: TimelineEvent) : RawTimelineItem

    /** Ein virtuelles Item — Datumstrenner, Lese-Marker, Übergangs-Anzeigen. */
    data object ReadMarker : RawTimelineItem

    /** Ein echtes Item, das der Client nicht darstellen kann. */
    data object Other : RawTimelineItem
}
