package de.quavilin.pikopop.feature.timeline

/**
 * The two steps before a share starts; the chosen precision is carried through both.
 */
sealed interface LiveLocationStart {
    /** Picking how long the share runs. */
    data class ChoosingDuration(val precision: LocationPrecision) : LiveLocationStart

    /** Asking one last time before the share leaves. */
    data class Confirming(
        val precision: LocationPrecision,
        val duration: LiveLocationDuration,
    ) : LiveLocationStart
}
