package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionVerification
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus
import de.quavilin.pikopop.core.matrix.model.VerificationStep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Drives session verification.
 *
 * Without a target it verifies this session against another of the account's sessions
 * ([SecurityRepository.openSessionVerification]). With [targetUserId] it runs the
 * [de.quavilin.pikopop.core.matrix.SessionVerification.requestUser] flow against one member instead.
 */
@Suppress("VariableNaming")
class VerificationPresenter(
    private val repository: SecurityRepository,
    private val scope: CoroutineScope,
    private val targetUserId: String? = null,
) {

    /**
     * Stays null until openSessionVerification succeeds and again after onLeave; every action that
     * needs it is silently ignored while it is null.
     */
    private var verification: SessionVerification? = null

    private val states = MutableStateFlow(VerificationUiState(targetUserId = targetUserId))

    val state: StateFlow<VerificationUiState> = states.asStateFlow()

    init {
        scope.launch {
            repository.observeSecurityState()
                .collect { security ->
                    states.update {
                        // Once verified, stays verified here; the account-level session status
                        // only counts when no target member is set, since && binds tighter than
                        // ||.
                        it.copy(
                            offer = security.offer,
                            verified = it.verified || targetUserId == null &&
                                security.session == SessionVerificationStatus.Verified,
                        )
                    }
                }
        }

        scope.launch {
            repository.openSessionVerification()
                .onSuccess { opened ->
                    verification = opened
                    // Steps are collected in their own coroutine on the same scope, separate from
                    // the one that opened the verification.
                    scope.launch {
                        opened.steps().collect(::onStep)
                    }
                }
                .onFailure { error ->
                    states.update { it.copy(error = error.message ?: VERIFICATION_FAILED) }
                }
        }

        // With a target member, their trust status is loaded up front, before any verification is
        // started.
        if (targetUserId != null) onCheckUser(targetUserId)
    }

    /** Start verifying this session, or the target member if one was given. */
    fun onStart() {
        if (targetUserId == null) onVerifyThisSession() else onVerifyUser(targetUserId)
    }

    private fun onStep(step: VerificationStep) {
        // The other side accepted our own request (not one we are accepting): the emoji
        // exchange starts from here.
        if (step == VerificationStep.Accepted && !states.value.acceptingIncoming) {
            verification?.let { scope.launch { it.startSas().reportFailure() } }
        }
        states.update {
            // A pending accept only lasts while the request is still incoming.
            val next = it.copy(acceptingIncoming = it.acceptingIncoming && step is VerificationStep.Incoming)
            when {
                // A failure clears a previous verified flag and shows the step's message.
                step is VerificationStep.Failed -> next.copy(step = step, verified = false, error = step.message)
                step == VerificationStep.Verified -> next.copy(step = step, verified = true, error = null)
                else -> next.copy(step = step)
            }
        }
    }

    /** Ask another of the account's sessions to verify this one. */
    fun onVerifyThisSession() {
        // Only starts when nothing is running and the offer allows emoji comparison.
        if (!states.value.running && states.value.offer.compareEmojis) {
            verification?.let { scope.launch { it.requestOwnSession().reportFailure() } }
        }
    }

    /** Request verification of one member, outside a running exchange. */
    fun onVerifyUser(userId: String) {
        if (!states.value.running) {
            verification?.let {
                scope.launch {
                    states.update { it.copy(userTrust = repository.memberTrust(userId)) }
                    it.requestUser(userId).reportFailure()
                }
            }
        }
    }

    /** Look up a member's trust status without starting verification. */
    fun onCheckUser(userId: String) {
        scope.launch {
            states.update { it.copy(userTrust = repository.memberTrust(userId)) }
        }
    }

    fun onAcceptIncoming() {
        val request = states.value.incoming ?: return
        // Captured locally so a later onLeave clearing the field does not affect the launched
        // calls.
        val verification = verification ?: return
        // Marked as being accepted before the exchange is started.
        states.update { it.copy(acceptingIncoming = true) }
        scope.launch {
            // The request is acknowledged before the exchange is accepted.
            verification.acknowledge(request).reportFailure()
            verification.accept().reportFailure()
        }
    }

    fun onDeclineIncoming() {
        val verification = verification ?: return
        scope.launch { verification.decline().reportFailure() }
    }

    fun onEmojisMatch() {
        if (!states.value.canCompare) return
        verification?.let { scope.launch { it.approve().reportFailure() } }
    }

    fun onEmojisDoNotMatch() {
        if (!states.value.canCompare) return
        verification?.let { scope.launch { it.declineMatch().reportFailure() } }
    }

    fun onErrorAcknowledged() {
        states.update { it.copy(error = null) }
    }

    fun onLeave() {
        val exchange = verification ?: return
        // Cleared synchronously, so a second onLeave returns early and later actions become
        // no-ops.
        verification = null
        // Read now, so cancel reflects the state at the moment of leaving; close runs either way.
        val running = states.value.running
        // onLeave runs from ViewModel.onCleared, when the scope is already cancelled:
        // NonCancellable lets the exchange still be cancelled and closed.
        scope.launch(NonCancellable) {
            if (running) exchange.cancel()
            exchange.close()
        }
    }

    /**
     * Any failure resets the step to Idle and falls back to VERIFICATION_FAILED when the error has
     * no message.
     */
    private fun Result<*>.reportFailure() {
        val error = exceptionOrNull() ?: return
        states.update {
            it.copy(error = error.message ?: VERIFICATION_FAILED, step = VerificationStep.Idle)
        }
    }

    companion object {
        const val VERIFICATION_FAILED = "Die Verifizierung ist fehlgeschlagen"
    }
}
