package de.quavilin.pikopop.push.troubleshoot

/**
 * Posts a test notification and asks the person to tap it. While the tap is
 * outstanding the step stays on [CheckVerdict.AwaitingUser].
 */
class TestNotificationCheck(
    private val platform: TroubleshootPlatform,
) : TroubleshootCheck {
    override val step = TroubleshootStep.TestNotification

    // Posts immediately and does not withdraw the notification afterwards.
    override suspend fun run(): CheckVerdict {
        // A refused post fails the step with the settings fix instead of waiting, since there is
        // no notification to tap.
        if (!platform.postTestNotification()) {
            return CheckVerdict.Failed(
                finding = "Android hat die Testbenachrichtigung nicht angenommen.",
                fix = TroubleshootFix.OpenNotificationSettings,
            )
        }
        return CheckVerdict.AwaitingUser("Eine Testbenachrichtigung ist unterwegs. Tippe sie an.")
    }
}
