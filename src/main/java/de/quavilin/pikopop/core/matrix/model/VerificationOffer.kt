package de.quavilin.pikopop.core.matrix.model

/**
 * The ways currently available to get this session verified.
 */
data class VerificationOffer(
    val compareEmojis: Boolean = false,
    val enterRecoveryKey: Boolean = false,
    val otherSessions: OtherSessions = OtherSessions.Unknown,
) {
    /** True when neither emoji comparison nor a recovery key is offered. */
    val nothing: Boolean get() = !compareEmojis && !enterRecoveryKey

    companion object {
        /**
         * Every option is off and otherSessions is Unknown, so nothing is true here.
         */
        val none = VerificationOffer()
    }
}
