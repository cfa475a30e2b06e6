package de.quavilin.pikopop.core.matrix.push

/** What the gateway probe said. */
sealed interface ProbeAnswer {
    /** The gateway accepted the probe. */
    data object Accepted : ProbeAnswer

    /** The gateway could not be reached, with the reason why. */
    data class Unreachable(val reason: String) : ProbeAnswer

    /** The gateway was reached but refused the probe. */
    data object Rejected : ProbeAnswer
}
