/*
 * Groups eight handler lambdas into one value passed as a unit; only onEnteredChanged takes an
 * argument, a String.
 */
package de.quavilin.pikopop.feature.security

data class RecoveryCallbacks(
    val onBack: () -> Unit,
    val onSetUp: () -> Unit,
    val onKeyAcknowledged: () -> Unit,
    val onEnteredChanged: (String) -> Unit,
    val onRestore: () -> Unit,
    val onConfirmationDismissed: () -> Unit,
    val onConfirmed: () -> Unit,
    val onErrorAcknowledged: () -> Unit,
)
