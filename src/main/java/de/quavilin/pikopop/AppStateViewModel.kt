package de.quavilin.pikopop

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * The Android-scoped seam over [AppStatePresenter].
 *
 * Only the framework objects live here: which collaborators the presenter needs, and `viewModelScope` as its
 * scope. Every decision is the presenter's.
 */
class AppStateViewModel
    @Inject
    constructor(
        sessionRepository: SessionRepository,
        roomRepository: RoomRepository,
        securityRepository: SecurityRepository,
        logout: LogoutUseCase,
    ) : ViewModel() {
        // Built once per ViewModel, so its state outlives configuration changes. viewModelScope is
        // cancelled when the ViewModel is cleared, which ends the presenter's work.
        private val presenter =
            AppStatePresenter(
                sessionRepository = sessionRepository,
                roomRepository = roomRepository,
                securityRepository = securityRepository,
                logout = logout,
                scope = viewModelScope,
            )

        // This is the presenter's own flow, not a mapped one, so the UI and the presenter always
        // see the same state.
        val state: StateFlow<AppUiState> = presenter.state

        /**
         * A link has arrived. All of what it means for the nav graph is in
         * [AppStatePresenter.onDeepLink].
         */
        fun onDeepLink(url: String) {
            // The URL passes through unparsed. Reading it is left to the presenter.
            presenter.onDeepLink(url)
        }

        /** A link has been opened. See [AppStatePresenter.onDeepLinkHandled]. */
        fun onDeepLinkHandled() {
            presenter.onDeepLinkHandled()
        }

        /** A share has arrived. See [AppStatePresenter.onShare]. */
        fun onShare(
            action: String?,
            mimeType: String?,
            text: String?,
            uris: List<String?>,
        ) = presenter.onShare(action, mimeType, text, uris)

        // The share callbacks below pass their arguments through unchanged. The presenter decides
        // what each does to the state.
        fun onShareRoomChosen(roomId: String) = presenter.onShareRoomChosen(roomId)

        fun onShareQueryChanged(query: String) = presenter.onShareQueryChanged(query)

        fun onShareAbandoned() = presenter.onShareAbandoned()

        fun onStagedShareHandled() = presenter.onStagedShareHandled()

        fun onShareProblem(reason: String) = presenter.onShareProblem(reason)

        fun onShareProblemDismissed() = presenter.onShareProblemDismissed()

        /** A launcher action was chosen. See [AppStatePresenter.onLauncherAction]. */
        fun onLauncherAction(action: String?) = presenter.onLauncherAction(action)

        /** The action has been acted on. See [AppStatePresenter.onLauncherTargetHandled]. */
        fun onLauncherTargetHandled() = presenter.onLauncherTargetHandled()

        /** Verification has been postponed. See [AppStatePresenter.onVerificationPostponed]. */
        fun onVerificationPostponed() = presenter.onVerificationPostponed()

        fun onVerificationFinished() = presenter.onVerificationFinished()

        fun onLogout() = presenter.onLogout()
    }
