package de.quavilin.pikopop

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.quavilin.pikopop.core.designsystem.LocalPikoDarkTheme
import de.quavilin.pikopop.feature.auth.CustomTabAuthorization
import de.quavilin.pikopop.feature.security.RecoveryCallbacks
import de.quavilin.pikopop.feature.security.RecoveryScreen
import de.quavilin.pikopop.feature.security.RecoveryViewModel
import de.quavilin.pikopop.feature.security.SecurityCallbacks
import de.quavilin.pikopop.feature.security.SecurityScreen
import de.quavilin.pikopop.feature.security.SecurityViewModel
import de.quavilin.pikopop.feature.security.VerificationCallbacks
import de.quavilin.pikopop.feature.security.VerificationCelebration
import de.quavilin.pikopop.feature.security.VerificationScreen
import de.quavilin.pikopop.feature.security.VerificationViewModel

/**
 * Security settings home. Actions handled by the hosted account page open it in
 * a Custom Tab; the ViewModel is notified when the user returns to the app
 * (ON_RESUME).
 *
 * Reset and Disable first request the action on the Recovery Flow's ViewModel
 * and then navigate to the Recovery Flow.
 */
@Composable
fun SecurityRoute(
    onBack: () -> Unit,
    onVerify: () -> Unit,
    onRecovery: () -> Unit,
) {
    val viewModel = hiltViewModel<SecurityViewModel>()
    // Reset and Disable below put their request on this instance before navigating; every other
    // Security action goes to viewModel. The host hands the Recovery Flow the same instance.
    val recoveryViewModel = hiltViewModel<RecoveryViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()
    val context = LocalContext.current
    // The colour is read here because MaterialTheme is composable-only and cannot be read inside
    // the effect's coroutine; the Custom Tab takes it as an ARGB Int.
    val surfaceColor = MaterialTheme.colorScheme.surface.toArgb()
    val darkTheme = LocalPikoDarkTheme.current

    // Open the hosted account page in a Custom Tab when the ViewModel asks.
    LaunchedEffect(state.accountPageUrl) {
        // A null URL means no page is requested. The effect is keyed on the URL, so it reruns only
        // when the value changes, not on every recomposition.
        state.accountPageUrl?.let { url ->
            CustomTabAuthorization.open(context, url, surfaceColor, darkTheme)
            // This runs after open() returns, so the ViewModel is told only once the tab has been
            // launched.
            viewModel.onAccountPageOpened()
        }
    }

    // Notify the ViewModel whenever the screen resumes, e.g. after returning from the page.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // ON_RESUME also fires when the screen first shows, so this runs even if no account page
        // was opened.
        viewModel.onReturnedFromAccountPage()
    }

    // Recovery key and Restore only navigate, while Reset and Disable first request the action.
    SecurityScreen(
        state = state,
        callbacks = SecurityCallbacks(
            onBack = onBack,
            onVerifyThisSession = onVerify,
            onEnterRecoveryKey = onRecovery,
            onSetUpKeyBackup = onRecovery,
            onResetRecoveryKey = {
                recoveryViewModel.onResetRequested()
                onRecovery()
            },
            onDisableRecovery = {
                recoveryViewModel.onDisableRequested()
                onRecovery()
            },
            onRetryDevices = viewModel::onRetryDevices,
            onSignOutRequested = viewModel::onSignOutRequested,
            onSignOutDismissed = viewModel::onSignOutDismissed,
            onSignOutConfirmed = viewModel::onSignOutConfirmed,
            onWarnAboutUnverifiedSessionsChanged = viewModel::onWarnAboutUnverifiedSessionsChanged,
            onSendPublicReadReceiptsChanged = viewModel::onSendPublicReadReceiptsChanged,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
        ),
    )
}

/**
 * Cross-signing verification. [onEnterRecoveryKey] is called when the user
 * chooses to use the recovery key instead.
 */
@Composable
fun VerificationRoute(
    onBack: () -> Unit,
    onEnterRecoveryKey: () -> Unit,
    onCelebrated: (VerificationCelebration) -> Unit,
) {
    val viewModel = hiltViewModel<VerificationViewModel>()
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Forward the celebration to the caller once it appears.
    LaunchedEffect(state.celebration) {
        // This is keyed on the celebration value, so an unchanged celebration is not forwarded
        // again on recomposition. It is forwarded again if this route re-enters composition while
        // the value is still set.
        state.celebration?.let(onCelebrated)
    }

    VerificationScreen(
        state = state,
        callbacks = VerificationCallbacks(
            onBack = onBack,
            onStart = viewModel::onStart,
            onAcceptIncoming = viewModel::onAcceptIncoming,
            onDeclineIncoming = viewModel::onDeclineIncoming,
            onMatch = viewModel::onEmojisMatch,
            onMismatch = viewModel::onEmojisDoNotMatch,
            onEnterRecoveryKey = onEnterRecoveryKey,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
        ),
    )
}

/**
 * Recovery Flow. [onCelebrated] is called with the celebration reported by the
 * ViewModel.
 */
@Composable
fun RecoveryRoute(
    onBack: () -> Unit,
    onCelebrated: (VerificationCelebration) -> Unit,
    // The same instance the security screen put a Reset or Disable request on.
    viewModel: RecoveryViewModel = hiltViewModel(),
) {
    val state by viewModel.state.collectAsStateWithLifecycle()

    // Forward the celebration to the caller once it appears.
    LaunchedEffect(state.celebration) {
        // This is keyed on the celebration value, so recomposition with the same value does not
        // call onCelebrated again.
        state.celebration?.let(onCelebrated)
    }

    RecoveryScreen(
        state = state,
        callbacks = RecoveryCallbacks(
            onBack = onBack,
            onSetUp = viewModel::onSetUp,
            onKeyAcknowledged = viewModel::onKeyAcknowledged,
            onEnteredChanged = viewModel::onEnteredChanged,
            onRestore = viewModel::onRestore,
            onConfirmationDismissed = viewModel::onConfirmationDismissed,
            onConfirmed = viewModel::onConfirmed,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
        ),
    )
}
