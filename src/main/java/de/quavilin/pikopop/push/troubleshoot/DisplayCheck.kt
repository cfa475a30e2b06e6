/*
 * Checks whether Android will show the app's notifications, and reports the first failing
 * condition as a verdict with a suggested fix.
 */
package de.quavilin.pikopop.push.troubleshoot

/**
 * Prüft, was Android mit den Benachrichtigungen von Piko Pop macht.
 */
public class DisplayCheck(private val platform: TroubleshootPlatform) : TroubleshootCheck {
  override val step: TroubleshootStep = TroubleshootStep.Display

  /**
   * The first true branch wins, so a blocked message channel is reported only when notifications
   * are allowed overall.
   */
  override suspend fun run(): CheckVerdict = when {
    // If the permission can still be requested, the fix asks for it; otherwise the user is sent to
    // the settings.
    !platform.notificationsAllowed() ->
      CheckVerdict.Failed(
        finding = "Android blockiert die Benachrichtigungen von Piko Pop.",
        fix = if (platform.permissionAskable()) TroubleshootFix.RequestPermission
        else TroubleshootFix.OpenNotificationSettings,
      )

    platform.messageChannelBlocked() ->
      CheckVerdict.Failed(
        finding = "Die Kategorie „Nachrichten“ ist in den Android-Einstellungen ausgeschaltet.",
        fix = TroubleshootFix.OpenNotificationSettings,
      )

    else ->
      CheckVerdict.Passed("Android darf Benachrichtigungen von Piko Pop anzeigen.")
  }
}
