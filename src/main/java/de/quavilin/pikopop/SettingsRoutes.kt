package de.quavilin.pikopop

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.quavilin.pikopop.core.media.AvatarImage
import de.quavilin.pikopop.media.MediaSettingsScreen
import de.quavilin.pikopop.media.MediaSettingsViewModel
import de.quavilin.pikopop.notifications.NotificationSettingsCallbacks
import de.quavilin.pikopop.notifications.NotificationSettingsScreen
import de.quavilin.pikopop.notifications.NotificationSettingsViewModel
import de.quavilin.pikopop.onboarding.OnboardingCallbacks
import de.quavilin.pikopop.onboarding.OnboardingScreen
import de.quavilin.pikopop.onboarding.OnboardingViewModel
import de.quavilin.pikopop.profile.ProfileScreen
import de.quavilin.pikopop.profile.ProfileViewModel
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootCallbacks
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootScreen
import de.quavilin.pikopop.push.troubleshoot.NotificationTroubleshootViewModel
import de.quavilin.pikopop.push.troubleshoot.TroubleshootFix
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The first-run route: the onboarding screen wired to its view model, finishing with [onDone]
 * whether the user skips or completes it.
 */
@Composable
fun OnboardingRoute(onDone: () -> Unit) {
    val model: OnboardingViewModel = hiltViewModel()
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // The granted flag is ignored. Either answer leads to re-reading the state, so a denial
    // refreshes the screen as much as a grant does.
    val askForPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            model.onOpened()
        }

    // Re-check every time the app comes back to front, e.g. when the user returns from
    // Android's Einstellungen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.onOpened() }

    OnboardingScreen(
        state = state,
        callbacks =
            OnboardingCallbacks(
                onPermissionRequested = { askForNotifications(askForPermission) { model.onOpened() } },
                onLinkOpened = { url ->
                    runCatching {
                            // A URL that no installed app can open throws here. The model is told
                            // which URL failed.
                            context.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                            )
                        }
                        .onFailure { model.onLinkFailed(url.orEmpty()) }
                },
                onRecheck = model::onOpened,
                onPushEnabled = model::onPushEnabled,
                onBatterySettingsRequested = {
                    runCatching {
                            // Not every device has this settings screen. A missing one is reported
                            // to the model instead of crashing.
                            context.startActivity(
                                Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                            )
                        }
                        .onFailure { model.onBatterySettingsMissing() }
                },
                onLinkProblemDismissed = model::onLinkProblemDismissed,
                onSkipped = {
                    model.onSkipped()
                    onDone()
                },
                onFinished = {
                    model.onFinished()
                    onDone()
                },
            ),
        modifier = Modifier.safeDrawingPadding(),
    )
}

/**
 * Asks for the notification permission where Android has one (API 33+); on older versions there
 * is nothing to ask, so [onNothingToAsk] runs instead.
 */
private fun askForNotifications(
    launcher: ManagedActivityResultLauncher<String, Boolean>,
    onNothingToAsk: () -> Unit,
) {
    // Below 33 notifications need no runtime permission, so the caller's refresh runs right away
    // instead of a dialog.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
    } else {
        onNothingToAsk()
    }
}

/**
 * The notification settings route: a back button above the notification settings screen.
 */
@Composable
fun NotificationSettingsRoute(onBack: () -> Unit, onOpenTroubleshoot: () -> Unit) {
    val model: NotificationSettingsViewModel = hiltViewModel()
    val state by model.state.collectAsStateWithLifecycle()

    // The result is handled the same way as in onboarding: the state is re-read whatever the user
    // answered.
    val askForPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            model.onOpened()
        }

    // Re-check every time the screen comes back to front, e.g. when the user returns from
    // granting the permission on Android's own screen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.onOpened() }

    Column(
        modifier = Modifier.safeDrawingPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TextButton(onClick = onBack) { Text("Zurück") }
        NotificationSettingsScreen(
            state = state,
            callbacks =
                NotificationSettingsCallbacks(
                    onPushEnabled = model::onPushEnabled,
                    onPushDisabled = model::onPushDisabled,
                    onDistributorChooserOpened = model::onDistributorChooserOpened,
                    onDistributorChooserDismissed = model::onDistributorChooserDismissed,
                    onDistributorChosen = model::onDistributorChosen,
                    onPermissionRequested = { askForNotifications(askForPermission) { model.onOpened() } },
                    onRulesRetried = model::onRulesRetried,
                    onDefaultModeChosen = model::onDefaultModeChosen,
                    onSwitchChanged = model::onSwitchChanged,
                    onKeywordAdded = model::onKeywordAdded,
                    onKeywordRemoved = model::onKeywordRemoved,
                    onProblemDismissed = model::onProblemDismissed,
                    onTroubleshootOpened = onOpenTroubleshoot,
                ),
        )
    }
}

/**
 * The troubleshooting route: a back button above the troubleshooting screen, the same permission
 * launcher as [NotificationSettingsRoute], and the one-shot effects (open the
 * Android-Einstellungen, share the report) that need a [android.content.Context].
 */
@Composable
fun NotificationTroubleshootRoute(onBack: () -> Unit) {
    val model: NotificationTroubleshootViewModel = hiltViewModel()
    val state by model.state.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Here a permission answer reruns the checks, while coming back to the front only calls
    // onOpened.
    val askForPermission =
        rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) {
            model.onRerun()
        }

    // Re-read every status when the app comes back to front — that is when the user
    // returns from granting something on Android's own screen.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { model.onOpened() }

    // A report waiting to be shared: hand it to the share sheet once it exists.
    LaunchedEffect(state.sharing) {
        // The key is the report itself, so this runs again whenever state.sharing changes,
        // including when it turns null. The null check makes those runs do nothing.
        val report = state.sharing ?: return@LaunchedEffect
        // Marked handled before the share sheet opens. There is no suspension point below, so even
        // if this changes state.sharing and restarts the effect, the intent below is still sent
        // once from this run.
        model.onShareHandled()
        val send =
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, report)
            }
        // startActivity throws when nothing can receive the intent. runCatching turns that into a
        // problem message instead of a crash.
        runCatching { context.startActivity(Intent.createChooser(send, "Bericht teilen")) }
            .onFailure { model.onProblem("Der Bericht ließ sich nicht teilen.") }
    }

    Column(
        modifier = Modifier.safeDrawingPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TextButton(onClick = onBack) { Text("Zurück") }
        NotificationTroubleshootScreen(
            state = state,
            callbacks =
                NotificationTroubleshootCallbacks(
                    onRerun = model::onRerun,
                    onFix = { fix ->
                        when (fix) {
                            TroubleshootFix.RequestPermission ->
                                askForNotifications(askForPermission) { model.onRerun() }
                            TroubleshootFix.OpenNotificationSettings -> {
                                // EXTRA_APP_PACKAGE opens this app's own notification page rather
                                // than the general list.
                                val intent =
                                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                                // Some devices have no screen for this action, so a failure
                                // becomes a message instead of a crash.
                                runCatching { context.startActivity(intent) }
                                    .onFailure {
                                        model.onProblem("Die Android-Einstellungen ließen sich nicht öffnen.")
                                    }
                            }
                            // The settings screen is opened without a package, so it shows the
                            // general battery-optimization list.
                            TroubleshootFix.OpenBatterySettings ->
                                runCatching {
                                        context.startActivity(
                                            Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                                        )
                                    }
                                    .onFailure {
                                        model.onProblem("Die Android-Einstellungen ließen sich nicht öffnen.")
                                    }
                            TroubleshootFix.AllowPikoPopInBackground -> {
                                // The direct one-app dialog where possible; the full
                                // battery-optimization list otherwise. Only both failing
                                // surfaces a message.
                                val direct =
                                    Intent(
                                        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                        Uri.parse("package:${context.packageName}"),
                                    )
                                // Two screens are tried in order. The per-app request dialog comes
                                // first, then the full battery-optimization list. Only if both
                                // fail does the user see a message.
                                runCatching { context.startActivity(direct) }
                                    .onFailure {
                                        runCatching {
                                                context.startActivity(
                                                    Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
                                                )
                                            }
                                            .onFailure {
                                                model.onProblem(
                                                    "Die Android-Einstellungen ließen sich nicht öffnen.",
                                                )
                                            }
                                    }
                            }
                            else -> model.onFix(fix)
                        }
                    },
                    onTestNotificationMissing = model::onTestNotificationMissing,
                    onDistributorChosen = model::onDistributorChosen,
                    onDistributorChooserDismissed = model::onDistributorChooserDismissed,
                    onShareRequested = model::onShareRequested,
                    onProblemDismissed = model::onProblemDismissed,
                ),
        )
    }
}

/**
 * The media settings route. It stays empty until the model has loaded a quality.
 */
@Composable
fun MediaSettingsRoute(onBack: () -> Unit) {
    val model: MediaSettingsViewModel = hiltViewModel()
    val state by model.state.collectAsStateWithLifecycle()
    // Nothing is drawn until the model has a quality, so the screen never shows an empty
    // selection.
    val quality = state.quality ?: return
    MediaSettingsScreen(
        quality = quality,
        onQualityChosen = model::onQualityChosen,
        autoSave = state.autoSave.takeIf { state.autoSaveAvailable },
        onAutoSaveToggled = model::onAutoSaveToggled,
        onMemberLimitChosen = model::onMemberLimitChosen,
        onBack = onBack,
        modifier = Modifier.safeDrawingPadding(),
    )
}

/**
 * The profile sheet's content: logout, the own avatar editor and the navigation rows.
 */
@Composable
fun ProfileRoute(
    onOpenSecurity: () -> Unit,
    onOpenNotifications: () -> Unit,
    onOpenOnboarding: () -> Unit,
    onOpenAppearance: () -> Unit,
    onOpenMedia: () -> Unit,
    modifier: Modifier,
) {
    val model: ProfileViewModel = hiltViewModel()
    val state by model.state.collectAsStateWithLifecycle()
    // Open the key backup once the model asks for it.
    LaunchedEffect(state.openKeyBackup) {
        // The model is told first, then the screen is opened, so a later restart of this effect
        // does not open the key backup twice.
        if (state.openKeyBackup) {
            model.onKeyBackupOpened()
            onOpenSecurity()
        }
    }
    val pickAvatar = rememberAvatarPicker(model::onAvatarPicked, model::onAvatarPickFailed)
    ProfileScreen(
        state = state,
        onLogoutRequested = model::onLogoutRequested,
        onLogoutDismissed = model::onLogoutDismissed,
        onLogoutConfirmed = model::onLogoutConfirmed,
        onSetUpKeyBackupInstead = model::onSetUpKeyBackupInstead,
        onAvatarRequested = pickAvatar,
        onAvatarDismissed = model::onAvatarDismissed,
        onAvatarConfirmed = model::onAvatarConfirmed,
        onAvatarRemoved = model::onAvatarRemoved,
        onOpenSecurity = onOpenSecurity,
        onOpenNotifications = onOpenNotifications,
        onOpenOnboarding = onOpenOnboarding,
        onOpenAppearance = onOpenAppearance,
        onOpenMedia = onOpenMedia,
        modifier = modifier,
    )
}

/**
 * Returns a function that opens the system photo picker for a single image. A picked URI is
 * processed in the composition's coroutine scope and ends in [onAvatarPicked] or
 * [onAvatarPickFailed].
 */
@Composable
private fun rememberAvatarPicker(
    onAvatarPicked: (AvatarImage) -> Unit,
    onAvatarPickFailed: (String) -> Unit,
): () -> Unit {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val launcher =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            scope.launch {
                // Staging reads, squares and encodes the whole image (512 px), so it runs on the
                // IO dispatcher, off the main thread.
                withContext(Dispatchers.IO) { pickAvatar(context, uri, onAvatarPicked, onAvatarPickFailed) }
            }
        }
    return {
        // Single photo, no video: this picks an avatar. The system picker signals a
        // cancelled selection with a null result, which the callback treats as "nothing picked".
        launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
}
