package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.MemberTrust

/**
 * The member trust rule: facts → [MemberTrust].
 *
 * Precedence: a verification violation dominates; else a currently-verified identity is
 * [MemberTrust.Verified]; else one verified before but not currently verified is
 * [MemberTrust.PinViolation]; otherwise [MemberTrust.Pinned].
 */
object MemberTrustRule {
    fun of(
        isVerified: Boolean,
        wasPreviouslyVerified: Boolean,
        hasVerificationViolation: Boolean,
    ): MemberTrust = when {
        hasVerificationViolation -> MemberTrust.VerificationViolation
        isVerified -> MemberTrust.Verified
        wasPreviouslyVerified -> MemberTrust.PinViolation
        else -> MemberTrust.Pinned
    }
}
