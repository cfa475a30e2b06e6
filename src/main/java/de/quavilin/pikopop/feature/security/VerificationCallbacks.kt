package de.quavilin.pikopop.feature.security

/**
 * The callbacks the verification screen can invoke, bundled into one object.
 */
data class VerificationCallbacks(
    val onBack: () -> Unit,
    val onStart: () -> Unit,
    val onAcceptIncoming: () -> Unit,
    val onDeclineIncoming: () -> Unit,
    val onMatch: () -> Unit,
    val onMismatch: () -> Unit,
    val onEnterRecoveryKey: () -> Unit,
    val onErrorAcknowledged: () -> Unit,
)
