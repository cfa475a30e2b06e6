package de.quavilin.pikopop.feature.security

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.quavilin.pikopop.core.matrix.SecurityRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Drives the verification flow through [VerificationPresenter].
 */
class VerificationViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    repository: SecurityRepository,
) : ViewModel() {

    // A blank navigation argument means "this session" — never a target.
    private val presenter = VerificationPresenter(
        repository = repository,
        scope = viewModelScope,
        targetUserId = savedStateHandle.get<String>(VERIFICATION_USER_ID_KEY)?.takeIf { it.isNotBlank() },
    )

    /**
     * Passed on unchanged from the presenter, whose coroutines run in viewModelScope and end with
     * it. A missing or blank userId argument reaches the presenter as null, so this state then
     * describes verifying this session.
     */
    val state: StateFlow<VerificationUiState> = presenter.state

    /** Begin the flow or surface why it cannot start. */
    fun onStart() = presenter.onStart()

    /** Enter "verify this session". */
    fun onVerifyThisSession() = presenter.onVerifyThisSession()

    /** "Verify User" for the given member. */
    fun onVerifyUser(userId: String) = presenter.onVerifyUser(userId)

    /** Accept an incoming verification request. */
    fun onAcceptIncoming() = presenter.onAcceptIncoming()

    /** Decline an incoming verification request. */
    fun onDeclineIncoming() = presenter.onDeclineIncoming()

    /** "They match" — confirms the comparison. */
    fun onEmojisMatch() = presenter.onEmojisMatch()

    /** "Don't match" — rejects the comparison. */
    fun onEmojisDoNotMatch() = presenter.onEmojisDoNotMatch()

    /** Dismisses an error message. */
    fun onErrorAcknowledged() = presenter.onErrorAcknowledged()

    /** Leaves the flow when the ViewModel is cleared. */
    override fun onCleared() = presenter.onLeave()
}
