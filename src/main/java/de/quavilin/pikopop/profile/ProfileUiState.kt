package de.quavilin.pikopop.profile

import de.quavilin.pikopop.core.matrix.crypto.HistoryRisk
import de.quavilin.pikopop.core.matrix.crypto.LogoutSafety
import de.quavilin.pikopop.core.matrix.model.OwnProfile
import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.media.AvatarImage

/**
 * Snapshot of what the profile screen shows: the screen reads it, the ViewModel writes it.
 */
data class ProfileUiState(
    val session: SessionState = SessionState.Unknown,
    val security: SecurityState = SecurityState(),
    /** True while the logout confirmation is on screen. */
    val confirmingLogout: Boolean = false,
    /**
     * True once the key-backup screen was asked for instead of logging out. One-shot: the screen
     * consumes it with [ProfileViewModel.onKeyBackupOpened].
     */
    val openKeyBackup: Boolean = false,
    val profile: OwnProfile? = null,
    /** A selected avatar that is not yet uploaded. */
    val staged: AvatarImage? = null,
    val uploading: Boolean = false,
    /** Picker or preparation failure to show to the user. */
    val avatarProblem: String? = null,
    val maxUploadBytes: Long? = null,
) {
    /**
     * These values are recomputed on every read from the current backup and last-session flags, so
     * a copy() of the state can never carry a stale risk or message.
     */
    val historyRisk: HistoryRisk get() = LogoutSafety.assess(security.backup, security.isLastSession)
    val logoutMessage: String get() = LogoutSafety.message(historyRisk)
    val offersKeyBackupInstead: Boolean get() = LogoutSafety.offersKeyBackup(historyRisk)
    val avatarUrl: String? get() = profile?.avatarUrl
    /**
     * A null profile counts as having no avatar.
     */
    val hasAvatar: Boolean get() = profile?.hasAvatar == true
    /**
     * The fallback order is profile label, then signed-in user id, then NO_SESSION_NAME, so this
     * is never null.
     */
    val avatarName: String get() = profile?.label
        ?: (session as? SessionState.SignedIn)?.userId
        ?: ProfileAvatarTexts.NO_SESSION_NAME
    val avatarDescription: String get() = if (hasAvatar) {
        ProfileAvatarTexts.CHANGE
    } else {
        ProfileAvatarTexts.ADD
    }
    /**
     * Removal is offered only when an avatar exists and no upload is running.
     */
    val canRemoveAvatar: Boolean get() = hasAvatar && !uploading
}
