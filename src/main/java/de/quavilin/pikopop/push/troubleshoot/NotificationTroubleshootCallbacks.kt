/*
 * Bundles seven troubleshoot-screen handlers into one value; as a data class, two bundles holding
 * the same lambda instances are equal.
 */
package de.quavilin.pikopop.push.troubleshoot

data class NotificationTroubleshootCallbacks(
    val onRerun: () -> Unit,
    val onFix: (TroubleshootFix) -> Unit,
    val onTestNotificationMissing: () -> Unit,
    val onDistributorChosen: (distributor: String) -> Unit,
    val onDistributorChooserDismissed: () -> Unit,
    val onShareRequested: () -> Unit,
    val onProblemDismissed: () -> Unit,
)
