package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.model.OwnDevice

/**
 * Nutzeraktionen der Sicherheitsansicht.
 */
data class SecurityCallbacks(
    val onBack: () -> Unit,
    val onVerifyThisSession: () -> Unit,
    val onEnterRecoveryKey: () -> Unit,
    val onSetUpKeyBackup: () -> Unit,
    val onResetRecoveryKey: () -> Unit,
    val onDisableRecovery: () -> Unit,
    val onRetryDevices: () -> Unit,
    val onSignOutRequested: (OwnDevice) -> Unit,
    val onSignOutDismissed: () -> Unit,
    val onSignOutConfirmed: () -> Unit,
    val onWarnAboutUnverifiedSessionsChanged: (Boolean) -> Unit,
    val onSendPublicReadReceiptsChanged: (Boolean) -> Unit,
    val onErrorAcknowledged: () -> Unit,
)
