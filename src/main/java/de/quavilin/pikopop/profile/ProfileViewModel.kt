/*
 * Connects the profile screen to a ProfilePresenter that does the actual work. The constructor
 * hands the injected repositories, the logout use case and viewModelScope to the presenter. The
 * state property re-exposes the presenter's StateFlow, and each event method passes its call on
 * with its arguments unchanged. The screen reads state and sends events, and every result comes
 * back through that flow, never as a return value.
 */
package de.quavilin.pikopop.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.quavilin.pikopop.LogoutUseCase
import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.ProfileRepository
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.media.AvatarImage
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * Android lifetime wrapper for profile, session, backup, and avatar behaviour.
 */
class ProfileViewModel @Inject constructor(
    sessionRepository: SessionRepository,
    mediaRepository: MediaRepository,
    securityRepository: SecurityRepository,
    profileRepository: ProfileRepository,
    logout: LogoutUseCase,
) : ViewModel() {

    /**
     * Created once per ViewModel instance, so the presenter and its state outlive configuration
     * changes. Anything it launches in viewModelScope is cancelled when the ViewModel is cleared.
     */
    private val presenter = ProfilePresenter(
        sessionRepository = sessionRepository,
        mediaRepository = mediaRepository,
        securityRepository = securityRepository,
        profileRepository = profileRepository,
        logout = logout,
        scope = viewModelScope,
    )

    /** See [ProfilePresenter.state]. */
    val state: StateFlow<ProfileUiState> = presenter.state

    /** See [ProfilePresenter.onLogoutRequested]. */
    fun onLogoutRequested() {
        presenter.onLogoutRequested()
    }

    /** See [ProfilePresenter.onLogoutDismissed]. */
    fun onLogoutDismissed() {
        presenter.onLogoutDismissed()
    }

    /** See [ProfilePresenter.onLogoutConfirmed]. */
    fun onLogoutConfirmed() {
        presenter.onLogoutConfirmed()
    }

    /** See [ProfilePresenter.onSetUpKeyBackupInstead]. */
    fun onSetUpKeyBackupInstead() {
        presenter.onSetUpKeyBackupInstead()
    }

    /** See [ProfilePresenter.onKeyBackupOpened]. */
    fun onKeyBackupOpened() {
        // The screen calls this after it acts on openKeyBackup, which keeps that flag's one-shot
        // rule.
        presenter.onKeyBackupOpened()
    }

    /** See [ProfilePresenter.onAvatarPicked]. */
    fun onAvatarPicked(image: AvatarImage) {
        presenter.onAvatarPicked(image)
    }

    /** See [ProfilePresenter.onAvatarPickFailed]. */
    fun onAvatarPickFailed(reason: String) {
        presenter.onAvatarPickFailed(reason)
    }

    /** See [ProfilePresenter.onAvatarDismissed]. */
    fun onAvatarDismissed() {
        presenter.onAvatarDismissed()
    }

    /** See [ProfilePresenter.onAvatarConfirmed]. */
    fun onAvatarConfirmed() {
        presenter.onAvatarConfirmed()
    }

    /** See [ProfilePresenter.onAvatarRemoved]. */
    fun onAvatarRemoved() {
        // Does no check of its own. ProfileUiState.canRemoveAvatar is false while an upload runs
        // or when no avatar exists.
        presenter.onAvatarRemoved()
    }
}
