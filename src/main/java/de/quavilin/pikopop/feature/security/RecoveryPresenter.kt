package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.RecoveryFailure
import de.quavilin.pikopop.core.matrix.model.RecoveryKey
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Presenter for setting up, showing, redeeming, resetting and disabling the recovery key.
 *
 * Each [RecoveryOutcome] from the repository is mapped onto [RecoveryUiState]. The string constants below are
 * the texts shown to the user.
 */
class RecoveryPresenter(
    private val repository: SecurityRepository,
    private val preferences: SecurityPreferences,
    private val scope: CoroutineScope,
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) {
    private val states = MutableStateFlow(RecoveryUiState())

    /** UI state the screen renders. */
    val state: StateFlow<RecoveryUiState> = states.asStateFlow()

    /** The upload phases reported by the current set-up run, in order. */
    private val progress: MutableList<BackupUploadProgress> = mutableListOf()

    init {
        scope.launch {
            // lastCheckedAtMillis is set only from this flow, so recording a check updates the state
            // through here.
            preferences.recoveryKeyCheckedAtMillis().collect { checkedAt ->
                states.update { it.copy(lastCheckedAtMillis = checkedAt) }
            }
        }
        scope.launch {
            repository.observeSecurityState().collect { security ->
                states.update { it.copy(sessionVerified = security.session == SessionVerificationStatus.Verified) }
            }
        }
    }

    /** A snapshot of the progress the current set-up run reported, in order. */
    val observedProgress: List<BackupUploadProgress>
        get() = progress.toList()

    /** Sets up recovery; a created key ends up in the state for display. */
    fun onSetUp() {
        // Ignoring taps while busy keeps two set-up runs from adding to the same progress list at
        // once.
        if (states.value.busy) return
        // Cleared first so observedProgress reflects only this run's phases.
        progress.clear()
        // Resets offersEnteringExistingKey so a flag from an earlier failed run does not linger; only a
        // BackupAlreadyExists failure sets it again.
        states.update { it.copy(busy = true, offersEnteringExistingKey = false, uploadProgress = null, error = null) }
        scope.launch {
            // Each reported phase is appended in arrival order and also shown as the latest
            // progress.
            val outcome = repository.enableRecovery { item ->
                progress += item
                states.update { it.copy(uploadProgress = item) }
            }
            // Every branch of applyOutcome clears busy, so a finished run re-enables set-up.
            applyOutcome(outcome)
        }
    }

    /** The user has stored the key: drop it from the state and mark it as acknowledged. */
    fun onKeyAcknowledged() {
        // Once acknowledged, the key is no longer held in the rendered state.
        states.update { it.copy(generatedKey = null, keyAcknowledged = true) }
    }

    /** The entered key text changed; clears any shown error. */
    fun onEnteredChanged(value: String) {
        states.update { it.copy(entered = value, error = null) }
    }

    /** Redeems the entered key; malformed input is rejected without asking the repository. */
    fun onRestore() {
        val current = states.value
        // Blank input is ignored without showing an error.
        if (current.busy || current.entered.isBlank()) return
        val key = RecoveryKey(current.entered)
        // The repository is never called for malformed input, and busy stays false.
        if (!key.isWellFormed()) {
            states.update { it.copy(restored = false, error = MALFORMED) }
            return
        }
        states.update { it.copy(busy = true, error = null) }
        scope.launch {
            when (val outcome = repository.recoverWithKey(key)) {
                is RecoveryOutcome.Restored -> {
                    // Stored before the state shows restored; the new time reaches lastCheckedAtMillis
                    // through the preferences flow.
                    preferences.recordRecoveryKeyCheck(nowMillis())
                    states.update { it.copy(busy = false, restored = true, error = null) }
                }
                is RecoveryOutcome.Failed -> states.update {
                    it.copy(busy = false, restored = false, error = outcome.message)
                }
                // A newly created key is not a valid answer to a restore.
                is RecoveryOutcome.Created -> states.update {
                    // A created key is not shown here, and generatedKey is left as it was.
                    it.copy(busy = false, restored = false, error = UNEXPECTED)
                }
            }
        }
    }

    /** Asks for confirmation before disabling recovery. */
    fun onDisableRequested() {
        states.update { it.copy(pendingConfirmation = RecoveryConfirmation.Disable) }
    }

    /** Asks for confirmation before resetting the recovery key. */
    fun onResetRequested() {
        states.update { it.copy(pendingConfirmation = RecoveryConfirmation.Reset) }
    }

    /** The confirmation dialog was cancelled. */
    fun onConfirmationDismissed() {
        states.update { it.copy(pendingConfirmation = null) }
    }

    /** Runs the pending confirmed action. */
    fun onConfirmed() {
        // Without a pending confirmation there is nothing to run.
        val confirmation = states.value.pendingConfirmation ?: return
        // The pending confirmation is cleared before the work starts, so a second call returns at
        // the check above.
        states.update { it.copy(busy = true, pendingConfirmation = null, error = null) }
        scope.launch {
            when (confirmation) {
                RecoveryConfirmation.Disable -> {
                    repository.disableRecovery().fold(
                        onSuccess = { states.update { it.copy(busy = false) } },
                        onFailure = { error ->
                            states.update {
                                // A failure without a message falls back to DISABLE_FAILED.
                                it.copy(busy = false, error = error.message ?: DISABLE_FAILED)
                            }
                        },
                    )
                }
                // A reset goes through the same mapping as set-up, so a new key is shown the same
                // way.
                RecoveryConfirmation.Reset -> applyOutcome(repository.resetRecoveryKey())
            }
        }
    }

    /** The error message was dismissed. */
    fun onErrorAcknowledged() {
        states.update { it.copy(error = null) }
    }

    private fun applyOutcome(outcome: RecoveryOutcome) {
        when (outcome) {
            is RecoveryOutcome.Created -> states.update {
                // A new key must be acknowledged again, even if an earlier one was.
                it.copy(busy = false, generatedKey = outcome.key, keyAcknowledged = false, error = null)
            }
            is RecoveryOutcome.Restored -> states.update { it.copy(busy = false, restored = true) }
            is RecoveryOutcome.Failed -> states.update {
                // A failure drops any shown key.
                it.copy(
                    busy = false,
                    generatedKey = null,
                    offersEnteringExistingKey = outcome.failure == RecoveryFailure.BackupAlreadyExists,
                    error = outcome.message,
                )
            }
        }
    }

    companion object {
        /** Consequence text of the disable confirmation. */
        const val DISABLE_CONSEQUENCE: String =
            "Ohne Wiederherstellung ist dein Nachrichtenverlauf auf einem neuen Gerät nicht mehr lesbar."

        /** Consequence text of the reset confirmation. */
        const val RESET_CONSEQUENCE: String =
            "Der bisherige Wiederherstellungsschlüssel funktioniert danach nicht mehr."

        /** Shown after a restore when the session is verified. */
        const val RESTORED_AND_VERIFIED: String =
            "Die Schlüssel sind wiederhergestellt. Diese Sitzung ist jetzt verifiziert."

        /** Shown after a restore when the session is not yet reported as verified. */
        const val RESTORED_NOT_VERIFIED: String =
            "Die Schlüssel sind wiederhergestellt. Diese Sitzung ist noch nicht als verifiziert gemeldet."

        /** Error for input that does not look like a recovery key. */
        const val MALFORMED: String =
            "Das sieht nicht wie ein Wiederherstellungsschlüssel aus"

        /** Error for an outcome that does not fit a restore. */
        const val UNEXPECTED: String =
            "Unerwartete Antwort bei der Wiederherstellung"

        /** Fallback error when disabling fails without a message. */
        const val DISABLE_FAILED: String =
            "Die Wiederherstellung konnte nicht abgeschaltet werden"
    }
}
