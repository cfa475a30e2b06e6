/*
 * Keeps one ProfileUiState for the profile screen, built from three repository streams collected
 * in init and from the user action handlers. Each handler changes the state through update, and
 * suspending work runs in coroutines launched on the given scope. An avatar goes through a fixed
 * order: a picked image is checked and staged, confirming uploads it with uploading set, and the
 * profile is re-read before uploading is cleared. Flags such as openKeyBackup stay set until the
 * screen reports them handled.
 */
package de.quavilin.pikopop.profile

import de.quavilin.pikopop.LogoutUseCase
import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.ProfileRepository
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.media.AvatarEncoding
import de.quavilin.pikopop.core.media.AvatarImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** Presenter for the Profile tab: account data, avatar and session actions. */
class ProfilePresenter(
  private val sessionRepository: SessionRepository,
  private val mediaRepository: MediaRepository,
  private val securityRepository: SecurityRepository,
  private val profileRepository: ProfileRepository,
  private val logout: LogoutUseCase,
  private val scope: CoroutineScope,
) {
  private val states = MutableStateFlow(ProfileUiState())
  val state: StateFlow<ProfileUiState> = states.asStateFlow()

  init {
    // Each stream gets its own coroutine, so a stream that never completes cannot hold up the
    // others, and each one overwrites only its own field.
    scope.launch {
      sessionRepository.sessionState.collect { session ->
        states.update { it.copy(session = session) }
      }
    }
    scope.launch {
      securityRepository.observeSecurityState().collect { security ->
        states.update { it.copy(security = security) }
      }
    }
    scope.launch {
      profileRepository.observeOwnProfile().collect { profile ->
        states.update { it.copy(profile = profile) }
      }
    }
  }

  fun onLogoutRequested() {
    states.update { it.copy(confirmingLogout = true) }
  }

  fun onLogoutDismissed() {
    states.update { it.copy(confirmingLogout = false) }
  }

  /** The user confirmed the logout. */
  fun onLogoutConfirmed() {
    states.update { it.copy(confirmingLogout = false) }
    // The dialog flag is cleared first, so it does not wait for the suspending logout.
    scope.launch { logout() }
  }

  /** From the logout dialog: open the key backup setup instead. */
  fun onSetUpKeyBackupInstead() {
    states.update { it.copy(confirmingLogout = false, openKeyBackup = true) }
  }

  /**
   * openKeyBackup stays true until the screen calls this after opening the backup setup.
   */
  fun onKeyBackupOpened() {
    states.update { it.copy(openKeyBackup = false) }
  }

  /**
   * A picked source image: size is checked against the upload limit first, then the image is
   * only staged for confirmation. The limit is fetched once and kept in the state.
   */
  fun onAvatarPicked(image: AvatarImage) {
    scope.launch {
      // On the first pick maxUploadBytes is null, so the limit is fetched once and stored below,
      // and later picks reuse it.
      val maxBytes = states.value.maxUploadBytes ?: mediaRepository.maxUploadSize()
      val refusal = AvatarEncoding.refusalFor(bytes = image.sizeBytes, serverMaxBytes = maxBytes)
      // A refusal drops any staged image and shows its message, while an accepted image also
      // clears an earlier problem.
      states.update {
        it.copy(
          staged = if (refusal == null) image else null,
          avatarProblem = refusal?.let(AvatarEncoding::message),
          maxUploadBytes = maxBytes,
        )
      }
    }
  }

  /** The picker failed: nothing stays staged and the reason is shown as a hint. */
  fun onAvatarPickFailed(reason: String) {
    states.update { it.copy(staged = null, avatarProblem = reason) }
  }

  fun onAvatarDismissed() {
    states.update { it.copy(staged = null) }
  }

  fun onAvatarConfirmed() {
    // Without a staged image, confirming does nothing.
    val image = states.value.staged ?: return
    states.update { it.copy(uploading = true, avatarProblem = null) }
    scope.launch {
      // On success the staged image is cleared only if it is still the same instance, so an image
      // picked during the upload stays staged. On failure the image stays staged and the reason is
      // shown.
      profileRepository
        .setOwnAvatar(bytes = image.bytes, mimeType = image.mimeType)
        .onSuccess { states.update { it.copy(staged = if (it.staged === image) null else it.staged) } }
        .onFailure { failure -> states.update { it.copy(avatarProblem = failure.reasonOf()) } }
      // The profile is re-read after both success and failure, and uploading is cleared only
      // afterwards.
      reread()
      states.update { it.copy(uploading = false) }
    }
  }

  fun onAvatarRemoved() {
    if (!states.value.canRemoveAvatar) return
    states.update { it.copy(uploading = true, avatarProblem = null) }
    scope.launch {
      profileRepository.removeOwnAvatar().onFailure { failure ->
        states.update { it.copy(avatarProblem = failure.reasonOf()) }
      }
      reread()
      states.update { it.copy(uploading = false) }
    }
  }

  /** Re-reads the account data after a change. */
  private suspend fun reread() {
    // If the re-read fails, the earlier profile stays in the state.
    profileRepository.ownProfile().onSuccess { profile ->
      states.update { it.copy(profile = profile) }
    }
  }

  /**
   * A missing or blank message is replaced by fixed fallback text.
   */
  private fun Throwable.reasonOf(): String =
    message?.takeIf(String::isNotBlank) ?: "Das Profilbild konnte nicht gespeichert werden"
}
