package de.quavilin.pikopop.push.troubleshoot

/**
 * What the person's next tap does, with the button label shown for it.
 */
enum class TroubleshootFix(
    val label: String,
) {
    /**
     * Each label is the button text shown to the person. The report text never prints fixes.
     */
    RequestPermission(label = "Erlauben"),
    OpenNotificationSettings(label = "Android-Einstellungen öffnen"),
    DisableMasterRule(label = "Stummschaltung aufheben"),
    EnablePush(label = "Push einschalten"),
    ChooseDistributor(label = "Verteiler wählen"),
    OpenBatterySettings(label = "Akku-Einstellungen öffnen"),
    AllowPikoPopInBackground(label = "Im Hintergrund erlauben"),
    RegisterAgain(label = "Neu anmelden"),
}
