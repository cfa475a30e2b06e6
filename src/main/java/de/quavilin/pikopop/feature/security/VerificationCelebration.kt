package de.quavilin.pikopop.feature.security

/**
 * The three kinds of celebration. Which one the flow reaches follows from
 * [VerificationUiState.celebration]: a verification of another member closes as [MemberVerified],
 * the rest close as [SessionVerified]. [KeysRestored] is not produced by the flow state.
 */
enum class VerificationCelebration {
    /**
     * Reached when a flow started from "verify this session" finishes.
     */
    SessionVerified,
    /**
     * Reached when a flow with a non-null target member finishes.
     */
    MemberVerified,
    /**
     * [VerificationUiState.celebration] never returns this value.
     */
    KeysRestored,
}
