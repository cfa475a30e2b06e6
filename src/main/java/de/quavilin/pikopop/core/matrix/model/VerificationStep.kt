package de.quavilin.pikopop.core.matrix.model

/**
 * Each step is one state of a device verification; the nested types are the only possible states.
 */
sealed interface VerificationStep {
    data object Idle : VerificationStep
    data object Requested : VerificationStep

    /** The request was accepted; the SAS handshake has not started yet. */
    data object Accepted : VerificationStep

    /** A verification request arrived from another device. */
    data class Incoming(val request: IncomingVerification) : VerificationStep

    /** A SAS handshake has started. */
    data object SasStarted : VerificationStep

    /** The match has been confirmed locally; waiting for the verification to complete. */
    data object Confirming : VerificationStep

    /** The device is verified. */
    data object Verified : VerificationStep

    /** The verification was cancelled. */
    data object Cancelled : VerificationStep

    data class Failed(val message: String) : VerificationStep

    data class Compare(
        val emojis: List<VerificationEmoji>,
        val decimals: List<Int>,
    ) : VerificationStep {
        /**
         * Prints only the emoji count, so the emojis and decimals never appear in string output.
         */
        override fun toString(): String = "Compare(${emojis.size} Emojis)"
    }
}
