package de.quavilin.pikopop.push.troubleshoot

/**
 * Checks whether Android may put Piko Pop to sleep between pushes.
 *
 * If it may, a push still reaches the phone, but the message only shows up
 * once the user opens the app.
 */
class AppBatteryCheck(private val platform: TroubleshootPlatform) : TroubleshootCheck {

    override val step: TroubleshootStep = TroubleshootStep.AppBattery

    override suspend fun run(): CheckVerdict {
        // This checks Piko Pop's own package, not the distributor that BatteryCheck looks at.
        val ownPackage = platform.ownPackage()

        // An unknown answer still warns and offers the same fix, since sleeping cannot be ruled
        // out.
        return when (platform.ignoresBatteryOptimisation(ownPackage)) {
            true -> CheckVerdict.Passed("Piko Pop darf im Hintergrund wach bleiben, bis ein Push nachgeladen ist.")
            false -> CheckVerdict.Warning(
                finding = "Android darf Piko Pop schlafen legen. Dann kommt ein Push an, aber die Nachricht erscheint erst, wenn du die App \u00f6ffnest.",
                fix = TroubleshootFix.AllowPikoPopInBackground,
            )
            null -> CheckVerdict.Warning(
                finding = "Ob Android Piko Pop schlafen legt, lie\u00df sich nicht feststellen.",
                fix = TroubleshootFix.AllowPikoPopInBackground,
            )
        }
    }
}
