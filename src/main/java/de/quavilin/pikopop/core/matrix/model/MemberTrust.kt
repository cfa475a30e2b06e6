package de.quavilin.pikopop.core.matrix.model

/**
 * Trust state of a room member's identity.
 */
enum class MemberTrust {
    /**
     * Declaration order sets ordinals, so reordering changes compareTo and any stored ordinals.
     */
    Unknown,
    Verified,
    Pinned,
    PinViolation,
    VerificationViolation,
}
