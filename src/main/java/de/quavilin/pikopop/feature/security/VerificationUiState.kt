package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.model.IncomingVerification
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.OtherSessions
import de.quavilin.pikopop.core.matrix.model.VerificationEmoji
import de.quavilin.pikopop.core.matrix.model.VerificationOffer
import de.quavilin.pikopop.core.matrix.model.VerificationStep

/**
 * Immutable verification flow UI state. The celebration is derived from [step] and
 * [targetUserId] rather than stored, so "which kind of success" is decided in exactly one place.
 */
data class VerificationUiState(
    val step: VerificationStep = VerificationStep.Idle,
    /** What the backend allows: decides the completion options and whether "Start" is offered.
     * Defaults to "nothing known yet". */
    val offer: VerificationOffer = VerificationOffer.none,
    /** Whether THIS session is already verified. */
    val verified: Boolean = false,
    /** Trust status of the member targeted by this flow. Null while unknown. */
    val userTrust: MemberTrust? = null,
    /** The member to verify when entered from "Verify User"; null means "verify this session". */
    val targetUserId: String? = null,
    /** The user tapped "Accept" on an incoming request and the SDK is preparing the emojis. */
    val acceptingIncoming: Boolean = false,
    val error: String? = null,
) {
    /** A flow is running (or an incoming request is being accepted) — blocks a second start. */
    val running: Boolean
        get() = acceptingIncoming || step == VerificationStep.Requested ||
            step == VerificationStep.Accepted || step == VerificationStep.SasStarted ||
            step == VerificationStep.Confirming || step is VerificationStep.Compare

    /** Waiting for the other side's confirmation — the comparison already happened. */
    val confirming: Boolean
        get() = step == VerificationStep.Confirming

    /** The SAS emojis of the current comparison — empty outside it. */
    val emojis: List<VerificationEmoji>
        get() = (step as? VerificationStep.Compare)?.emojis.orEmpty()

    /** The SAS decimals of the current comparison — empty outside it. */
    val decimals: List<Int>
        get() = (step as? VerificationStep.Compare)?.decimals.orEmpty()

    /** The only moment the emoji/confirm buttons mean something. */
    val canCompare: Boolean
        get() = step is VerificationStep.Compare

    /**
     * A pending incoming verification request to decide on. Null while accepting or once the
     * flow left the incoming state.
     */
    val incoming: IncomingVerification?
        get() = (step as? VerificationStep.Incoming)?.request?.takeUnless { acceptingIncoming }

    /** Emoji comparison is offered only in a self-verification. */
    val offersEmojiComparison: Boolean
        get() = offer.compareEmojis && !verifiesAnotherUser

    /** Recovery-key entry is offered only in a self-verification. */
    val offersRecoveryKey: Boolean
        get() = offer.enterRecoveryKey && !verifiesAnotherUser

    /** Hint below the start button in a self-verification, depending on whether another session
     * is available, definitely absent or not yet known. Null when verifying another member or
     * when nothing is offered. */
    val choiceHint: String?
        get() = when {
            // Checked first: verifying another member or an empty offer shows no hint, whatever
            // otherSessions reports.
            verifiesAnotherUser || offer.nothing -> null

            // This text mentions the recovery key whenever another session is available, without
            // checking offer.enterRecoveryKey.
            offer.otherSessions == OtherSessions.Available -> VerificationTexts.COMPARE_OR_RECOVERY

            // Only a definite Available or None gives a firm statement. Every other otherSessions
            // value falls through to the neutral text.
            offer.otherSessions == OtherSessions.None -> VerificationTexts.NO_OTHER_SESSION

            else -> VerificationTexts.OTHER_SESSIONS_UNKNOWN
        }

    /** "Verify" on a member is useful only for a known status other than verified. */
    val canVerifyUserAgain: Boolean
        get() = userTrust != null && userTrust != MemberTrust.Verified

    /** Whether this flow targets another member at all. */
    val verifiesAnotherUser: Boolean
        get() = targetUserId != null

    /** The idle self-verification screen before the offer is known: nothing to choose yet. */
    val stateIsBeingDetermined: Boolean
        get() = offer.nothing && !running && !verified && !verifiesAnotherUser

    /** Starting is possible when a flow can be offered, none is running and the session is not
     * already verified. */
    val canStart: Boolean
        get() = (verifiesAnotherUser || offer.compareEmojis) && !running && !verified

    /** What the finished flow may claim — null as long as it did not finish. */
    val celebration: VerificationCelebration?
        get() = if (step != VerificationStep.Verified) {
            // Every step other than Verified yields null, even when [verified] is already true. A
            // session that was verified beforehand therefore never celebrates.
            null
        } else {
            // Only the target decides the kind of success. A non-null targetUserId gives
            // MemberVerified, and everything else gives SessionVerified.
            when {
                // The ViewModel maps a blank navigation argument to null, so a blank id never
                // lands here.
                verifiesAnotherUser -> VerificationCelebration.MemberVerified

                else -> VerificationCelebration.SessionVerified
            }
        }
}
