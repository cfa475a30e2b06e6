package de.quavilin.pikopop.core.media

object VoicePermission {
    /** Erklärender Satz zum Ergebnis der Mikrofonanfrage; null, wenn sie erteilt wurde. */
    fun explain(outcome: VoicePermissionOutcome): String? =
        when (outcome) {
            VoicePermissionOutcome.Granted -> null
            VoicePermissionOutcome.Denied -> NEEDED
            // Only the settings can change this outcome, so the text points there.
            VoicePermissionOutcome.DeniedForGood -> NEEDED_IN_SETTINGS
        }

    internal const val NEEDED: String = "Für eine Sprachnachricht braucht Piko Pop das Mikrofon"

    /** Verweist auf die Einstellungen der App. */
    internal const val NEEDED_IN_SETTINGS: String =
        "Das Mikrofon ist abgelehnt. Erlaube es in den Einstellungen der App"
}
