package de.quavilin.pikopop.core.matrix.crypto

import de.quavilin.pikopop.core.matrix.model.KeyBackupStatus

/**
 * The logout-safety rule: backup state + last-session flag → [HistoryRisk].
 *
 * Precedence: an enabled backup means history is recoverable regardless of sessions; a disabled
 * backup with other sessions means keys survive on those; a disabled backup as the LAST session is
 * permanent loss; and an unknown backup state maps to [HistoryRisk.Unknown] (never "fine").
 * [de.quavilin.pikopop.core.matrix.model.KeyBackupStatus.Transitioning] is treated as unknown too.
 */
object LogoutSafety {
    const val SAFE =
        "Piko Pop löscht die Sitzung, den Matrix-Speicher und alle lokalen Caches auf diesem Gerät."
    const val OTHER_SESSIONS =
        "Ohne Schlüssel-Backup bleibt der Nachrichtenverlauf nur auf deinen anderen Sitzungen lesbar."
    const val LOST_FOREVER =
        "Es gibt kein Schlüssel-Backup und das ist deine letzte Sitzung. " +
            "Der Nachrichtenverlauf dieses Kontos ist danach unwiederbringlich verloren."
    const val UNKNOWN =
        "Der Zustand des Schlüssel-Backups ist unbekannt. Der Nachrichtenverlauf kann verloren gehen."

    fun assess(backup: KeyBackupStatus, isLastSession: Boolean): HistoryRisk = when (backup) {
        KeyBackupStatus.Enabled -> HistoryRisk.Safe
        KeyBackupStatus.Disabled ->
            if (isLastSession) HistoryRisk.LostForever else HistoryRisk.OnlyOnOtherSessions
        KeyBackupStatus.Unknown,
        KeyBackupStatus.Transitioning,
        -> HistoryRisk.Unknown
    }

    /** True only when the sign-out is safe ([HistoryRisk.Safe]). */
    fun isSafe(risk: HistoryRisk): Boolean = risk == HistoryRisk.Safe

    /**
     * True when setting up a key backup should be offered: [HistoryRisk.LostForever] and
     * [HistoryRisk.OnlyOnOtherSessions]; not [HistoryRisk.Safe] or [HistoryRisk.Unknown].
     */
    fun offersKeyBackup(risk: HistoryRisk): Boolean =
        risk == HistoryRisk.LostForever || risk == HistoryRisk.OnlyOnOtherSessions

    /** German body text for the given risk. */
    fun message(risk: HistoryRisk): String = when (risk) {
        HistoryRisk.Safe -> SAFE
        HistoryRisk.OnlyOnOtherSessions -> OTHER_SESSIONS
        HistoryRisk.LostForever -> LOST_FOREVER
        HistoryRisk.Unknown -> UNKNOWN
    }
}
