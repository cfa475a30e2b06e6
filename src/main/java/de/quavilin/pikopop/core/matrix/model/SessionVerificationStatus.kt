package de.quavilin.pikopop.core.matrix.model

/**
 * Verification state of the current session.
 */
enum class SessionVerificationStatus {
    /**
     * Unknown is separate from both Verified and Unverified.
     */
    Unknown,
    Verified,
    Unverified,
}
