package de.quavilin.pikopop.feature.timeline

/** The result of loading older timeline events. */
enum class OlderEventsOutcome {
    /** Loading has not finished yet. */
    Pending,

    /** Loading has finished. */
    Settled,

    /** Only events that are not shown arrived. */
    OnlyHiddenArrived,
}
