package de.quavilin.pikopop.feature.timeline

/**
 * The state of one location share.
 *
 * For [Ready] the precision is derived from the fix, never stored beside it, so the two can never
 * disagree.
 */
sealed interface LocationShare {
    val precision: LocationPrecision

    data class Locating(
        override val precision: LocationPrecision,
    ) : LocationShare

    data class Ready(
        val fix: LocationFix,
    ) : LocationShare {
        override val precision: LocationPrecision get() = fix.precision
    }

    /** Nothing was sent. */
    data class Failed(
        override val precision: LocationPrecision,
        val failure: LocationFailure,
    ) : LocationShare {
        val reason: String? get() = failure.reason
        /**
         * Only LocationFailure.Off counts as switched off. Every other failure gives false.
         */
        val switchedOff: Boolean get() = failure == LocationFailure.Off
    }
}
