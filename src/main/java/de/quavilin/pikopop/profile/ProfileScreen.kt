/*
 * Renders the account screen purely from a ProfileUiState snapshot and hands every user action
 * back through its callback parameters, so it keeps no state of its own and changes only when the
 * caller supplies a new state. The main column is drawn first, then up to two AlertDialogs: the
 * avatar preview when state.staged is non-null, and the sign-out confirmation when
 * state.confirmingLogout is true. Showing or closing either dialog depends on the caller updating
 * that state after the matching callback fires. In the preview dialog, confirm is disabled while
 * state.uploading is true, but cancel stays enabled. The internal tag constants name the nodes
 * that tests look up.
 */
package de.quavilin.pikopop.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.designsystem.PikoSquircle
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.media.MatrixAvatar

/**
 * The signed-in account screen: the user's own [MatrixAvatar] with the
 * tap-to-change affordance, the identity under it, the settings entries and,
 * last, sign-out.
 *
 * **Avatar change:** tapping the avatar requests a new image; a staged image is
 * shown in a confirmation dialog (preview, size label, cancel / confirm) and
 * confirming runs the upload with an inline spinner. Upload problems are shown
 * under the avatar. Accounts with an avatar get a remove link under the image.
 *
 * The sign-out confirm dialog shows [ProfileUiState.logoutMessage] and, when
 * [ProfileUiState.offersKeyBackupInstead] is set, an extra exit to set up key
 * backup instead ([onSetUpKeyBackupInstead]).
 */
@Composable
fun ProfileScreen(
    state: ProfileUiState,
    onLogoutRequested: () -> Unit,
    onLogoutDismissed: () -> Unit,
    onLogoutConfirmed: () -> Unit,
    onSetUpKeyBackupInstead: () -> Unit,
    onAvatarRequested: () -> Unit,
    onAvatarDismissed: () -> Unit,
    onAvatarConfirmed: () -> Unit,
    onAvatarRemoved: () -> Unit,
    onOpenSecurity: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenOnboarding: () -> Unit,
    onOpenAppearance: () -> Unit,
    onOpenMedia: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A safe cast, so any session that is not SignedIn gives null, and the identity texts below
    // fall back instead of failing.
    val signedIn = state.session as? SessionState.SignedIn

    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Spacer(Modifier.height(24.dp))

        // The whole box, avatar and spinner alike, is the tap target. The semantics block gives it
        // state.avatarDescription as its accessible label and a fixed test tag.
        Box(
            modifier = Modifier
                .clickable(onClick = onAvatarRequested)
                .semantics {
                    contentDescription = state.avatarDescription
                    testTag = PROFILE_AVATAR_TAG
                },
            contentAlignment = Alignment.Center,
        ) {
            // Drawn at AVATAR_SIZE. Because the Box centres its children, the spinner below sits
            // over the middle of the avatar.
            MatrixAvatar(state.avatarName, state.avatarUrl, size = AVATAR_SIZE)
            // The same uploading flag also drives the status line under the avatar, so the overlay
            // spinner and that text appear and disappear together.
            if (state.uploading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    strokeWidth = 3.dp,
                )
            }
        }
        if (state.uploading) {
            Spacer(Modifier.height(8.dp))
            Text(
                text = "Profilbild wird hochgeladen \u2026",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // When avatarProblem is null, neither the spacer nor the error text is added, so the
        // layout closes up with no gap.
        state.avatarProblem?.let { problem ->
            Spacer(Modifier.height(8.dp))
            Text(
                text = problem,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // hasAvatar decides whether the remove link appears at all, while canRemoveAvatar only
        // enables or disables it. The link can therefore be visible but inactive.
        if (state.hasAvatar) {
            TextButton(
                onClick = onAvatarRemoved,
                modifier = Modifier.semantics { testTag = PROFILE_AVATAR_REMOVE_TAG },
                enabled = state.canRemoveAvatar,
            ) {
                Text(
                    text = AVATAR_REMOVE,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }

        Spacer(Modifier.height(14.dp))
        // With no signed-in session the user id is replaced by a fixed not-signed-in label.
        Text(
            text = signedIn?.userId ?: "Nicht angemeldet",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.titleLarge,
        )
        Spacer(Modifier.height(4.dp))
        // orEmpty turns a null session or URL into an empty string, so the Text is still composed,
        // with empty content.
        Text(
            text = signedIn?.homeserverUrl.orEmpty(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Spacer(Modifier.height(2.dp))
        // The device id uses the design system's monospace style, unlike the other identity lines.
        Text(
            text = signedIn?.deviceId.orEmpty(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = pikoMonoTextStyle,
        )

        Spacer(Modifier.height(28.dp))
        // The settings entries share one pattern: full width, the medium shape and their own test
        // tag. Their order here is their order on screen, with sign-out last.
        OutlinedButton(
            onClick = onOpenSecurity,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = PROFILE_SECURITY_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text(SECURITY_ACTION) }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onOpenNotifications,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = PROFILE_NOTIFICATIONS_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text(NOTIFICATIONS_ACTION) }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onOpenOnboarding,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = PROFILE_ONBOARDING_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text(ONBOARDING_ACTION) }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onOpenAppearance,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = PROFILE_APPEARANCE_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text(APPEARANCE_ACTION) }
        Spacer(Modifier.height(10.dp))
        OutlinedButton(
            onClick = onOpenMedia,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = PROFILE_MEDIA_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text(MEDIA_ACTION) }
        Spacer(Modifier.height(10.dp))
        // This button only asks for sign-out. The confirmation dialog opens once the caller sets
        // state.confirmingLogout.
        OutlinedButton(
            onClick = onLogoutRequested,
            modifier = Modifier
                .fillMaxWidth()
                .semantics { testTag = PROFILE_LOGOUT_TAG },
            shape = MaterialTheme.shapes.medium,
        ) { Text(LOGOUT_ACTION) }
    }

    // Stage → preview → confirm: the staged image is previewed before the
    // upload is confirmed.
    state.staged?.let { staged ->
        AlertDialog(
            onDismissRequest = onAvatarDismissed,
            confirmButton = {
                TextButton(
                    onClick = onAvatarConfirmed,
                    enabled = !state.uploading,
                ) { Text(CONFIRM) }
            },
            dismissButton = {
                TextButton(onClick = onAvatarDismissed) { Text(CANCEL) }
            },
            title = { Text(AVATAR_DIALOG_TITLE) },
            text = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Coil loads the preview straight from the staged bytes. It is cropped to fill
                    // a PREVIEW_SIZE square and clipped to the PikoSquircle shape.
                    AsyncImage(
                        model = staged.bytes,
                        contentDescription = "Vorschau des neuen Profilbilds",
                        modifier = Modifier
                            .size(PREVIEW_SIZE)
                            .clip(PikoSquircle),
                        contentScale = ContentScale.Crop,
                    )
                    Spacer(Modifier.height(8.dp))
                    // The label text comes from ProfileAvatarTexts.sizeLabel, which receives the
                    // whole staged object.
                    Text(
                        text = ProfileAvatarTexts.sizeLabel(staged),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            },
        )
    }

    // Tapping outside the dialog and pressing cancel both call onLogoutDismissed, so the caller
    // handles both in one place. Only the confirm button calls onLogoutConfirmed.
    if (state.confirmingLogout) {
        AlertDialog(
            onDismissRequest = onLogoutDismissed,
            confirmButton = {
                TextButton(onClick = onLogoutConfirmed) { Text(LOGOUT_CONFIRM) }
            },
            dismissButton = {
                // Stacked options: the backup-instead exit when offered, then
                // the plain cancel.
                Column(
                    horizontalAlignment = Alignment.Start,
                ) {
                    // When offersKeyBackupInstead is false, cancel is the only dismiss option.
                    if (state.offersKeyBackupInstead) {
                        TextButton(onClick = onSetUpKeyBackupInstead) {
                            Text(LOGOUT_BACKUP_INSTEAD)
                        }
                    }
                    TextButton(onClick = onLogoutDismissed) { Text(CANCEL) }
                }
            },
            title = { Text(LOGOUT_TITLE) },
            text = { Text(state.logoutMessage, style = MaterialTheme.typography.bodyMedium) },
        )
    }
}

/**
 * Size passed to MatrixAvatar for the on-screen avatar. The dialog preview uses the larger
 * PREVIEW_SIZE, 132 dp against 72 dp.
 */
private val AVATAR_SIZE = 72.dp
private val PREVIEW_SIZE = 132.dp

/**
 * Internal visibility lets tests in the same module find nodes by these tags. Each tag is a
 * distinct string, and only the avatar tag is set in the same semantics block as a content
 * description.
 */
internal const val PROFILE_AVATAR_TAG = "profile-avatar"
internal const val PROFILE_AVATAR_REMOVE_TAG = "profile-avatar-remove"
internal const val PROFILE_SECURITY_TAG = "profile-security"
internal const val PROFILE_NOTIFICATIONS_TAG = "profile-notifications"
internal const val PROFILE_ONBOARDING_TAG = "profile-onboarding"
internal const val PROFILE_APPEARANCE_TAG = "profile-appearance"
internal const val PROFILE_MEDIA_TAG = "profile-media"
internal const val PROFILE_LOGOUT_TAG = "profile-logout"
