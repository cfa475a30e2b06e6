/*
 * Holds the German on-screen strings of the security view as compile-time constants, grouped into
 * key backup, recovery, session state, device tags, device list and hints.
 */
package de.quavilin.pikopop.feature.security

/**
 * Deutsche Bildschirmtexte der Sicherheitsansicht.
 */
object SecurityTexts {
    /**
     * Has the same text as RECOVERY_UNKNOWN, but the two are separate constants, so changing one
     * leaves the other as it is.
     */
    const val BACKUP_UNKNOWN = "Wird geprüft"

    const val BACKUP_ON = "Aktiv"
    const val BACKUP_OFF = "Aus"
    const val BACKUP_NOT_HERE = "Auf dieser Sitzung nicht aktiv"
    const val RECOVERY_ON = "Eingerichtet"
    const val RECOVERY_OFF = "Nicht eingerichtet"
    const val RECOVERY_UNKNOWN = "Wird geprüft"
    const val RECOVERY_INCOMPLETE = "Auf dieser Sitzung unvollständig"
    const val RECOVERY_NEVER_CHECKED = "Zuletzt geprüft: nie"

    const val SESSION_VERIFIED = "Diese Sitzung ist verifiziert"
    const val SESSION_UNVERIFIED = "Diese Sitzung ist nicht verifiziert"
    const val SESSION_UNKNOWN = "Der Sicherheitszustand wird geprüft"

    const val TAG_VERIFIED = "Verifiziert"
    const val TAG_OPEN = "Offen"

    const val DEVICES_FAILED = "Die Sitzungen konnten nicht geladen werden"
    const val THIS_DEVICE = "dieses Gerät"

    /**
     * The value is split over two source lines only; the string itself contains no line break.
     */
    const val TRUST_MARKS_UNRELIABLE =
        "Verifiziere diese Sitzung, sonst sind die Markierungen unten nicht verlässlich"
    const val HINT_COMPARE_OR_RECOVERY =
        "Vergleiche Emojis mit einer anderen Sitzung oder nimm deinen Schlüssel"
    const val HINT_RECOVERY = "Gib deinen Wiederherstellungsschlüssel ein"
    const val HINT_VERIFIED = "Cross-Signing ist aktiv"
    const val HINT_UNKNOWN = "Piko Pop fragt den Zustand gerade ab"
}
