package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.crypto.HistoryRisk
import de.quavilin.pikopop.core.matrix.crypto.LogoutSafety
import de.quavilin.pikopop.core.matrix.model.DeviceTrustState
import de.quavilin.pikopop.core.matrix.model.KeyBackupStatus
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import de.quavilin.pikopop.core.matrix.model.RecoveryStatus
import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus
import de.quavilin.pikopop.core.matrix.model.VerificationOffer
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Everything the Security screen draws. */
data class SecurityUiState(
    val security: SecurityState = SecurityState(),
    val devices: List<OwnDevice> = emptyList(),
    /** False until the devices have been fetched. */
    val devicesLoaded: Boolean = false,
    val devicesError: String? = null,
    val recoveryKeyCheckedAtMillis: Long? = null,

    val warnAboutUnverifiedSessions: Boolean = false,
    val sendPublicReadReceipts: Boolean = true,

    /** The session the user asked to sign out. */
    val pendingSignOut: OwnDevice? = null,

    val accountPageUrl: String? = null,

    val actionError: String? = null,

    private val zone: ZoneId = ZoneId.systemDefault(),
) {
    val offer: VerificationOffer get() = security.offer

    val sessionHeadline: String get() = when (security.session) {
        SessionVerificationStatus.Verified -> "Diese Sitzung ist verifiziert"
        SessionVerificationStatus.Unverified -> "Diese Sitzung ist nicht verifiziert"
        SessionVerificationStatus.Unknown -> "Der Sicherheitszustand wird geprüft"
    }

    /** The ways to verify this session that the current offer allows. */
    val sessionHint: String get() = when {
        // Checked first, so a verified session ignores the offer. Emoji comparison wins when both
        // ways are offered.
        security.session == SessionVerificationStatus.Verified -> "Cross-Signing ist aktiv"
        offer.compareEmojis -> "Vergleiche Emojis mit einer anderen Sitzung oder nimm deinen Schlüssel"
        offer.enterRecoveryKey -> "Gib deinen Wiederherstellungsschlüssel ein"
        else -> "Piko Pop fragt den Zustand gerade ab"
    }

    /** Other own devices whose verification is still open; empty until the devices have loaded. */
    val openVerifications: List<OwnDevice> get() =
        if (!devicesLoaded) emptyList() else devices.filter { !it.isThisDevice && it.trust == DeviceTrustState.Open }

    /** null while nothing waits. */
    val openVerificationTask: String? get() = when (openVerifications.size) {
        0 -> null
        1 -> "1 Gerät wartet"
        else -> "${openVerifications.size} Geräte warten"
    }

    /**
     * One device is named, two or more point to the list, and none gives null, matching
     * openVerificationTask.
     */
    val openVerificationHint: String? get() = openVerifications.singleOrNull()
        ?.let { "„${it.label}“ verifizieren" }
        ?: openVerifications.takeIf { it.isNotEmpty() }?.let { "Verifiziere sie in der Liste unten" }

    val backupLabel: String get() = when (security.backup) {
        KeyBackupStatus.Enabled -> "Aktiv"
        KeyBackupStatus.Disabled -> "Aus"
        // While the backup state is unsettled, an incomplete recovery on this session is shown
        // instead of "being checked".
        KeyBackupStatus.Unknown, KeyBackupStatus.Transitioning ->
            if (security.recovery == RecoveryStatus.Incomplete) "Auf dieser Sitzung nicht aktiv"
            else "Wird geprüft"
    }

    val recoveryLabel: String get() = when (security.recovery) {
        RecoveryStatus.Enabled -> "Eingerichtet"
        RecoveryStatus.Disabled -> "Nicht eingerichtet"
        RecoveryStatus.Incomplete -> "Auf dieser Sitzung unvollständig"
        RecoveryStatus.Unknown -> "Wird geprüft"
    }

    /**
     * Shown as a local date in zone, e.g. 0 ms in UTC gives „1. Januar 1970“.
     */
    val lastCheckedHint: String get() = recoveryKeyCheckedAtMillis
        ?.let { "Zuletzt geprüft: " + FORMATTER.format(Instant.ofEpochMilli(it).atZone(zone).toLocalDate()) }
        ?: "Zuletzt geprüft: nie"

    /** State first, then when it was checked. */
    val recoveryRowHint: String get() = "$recoveryLabel · $lastCheckedHint"

    /** Trust marks only count once this session itself is verified. */
    val trustMarksAreReliable: Boolean get() = security.session == SessionVerificationStatus.Verified

    /**
     * null once this session is verified, so the warning disappears exactly when
     * trustMarksAreReliable turns true.
     */
    val trustWarning: String? get() =
        if (trustMarksAreReliable) null
        else "Verifiziere diese Sitzung, sonst sind die Markierungen unten nicht verlässlich"

    /**
     * Every trust state other than Verified is shown as open.
     */
    fun tagOf(device: OwnDevice): String = when (device.trust) {
        DeviceTrustState.Verified -> "Verifiziert"
        else -> "Offen"
    }

    /**
     * null unless a sign-out is pending. Only other devices are signed out here, so this session
     * stays and is never the last one.
     */
    val signOutRisk: HistoryRisk? get() =
        pendingSignOut?.let { LogoutSafety.assess(security.backup, isLastSession = false) }

    val signOutMessage: String? get() {
        val device = pendingSignOut ?: return null
        val risk = signOutRisk ?: return null
        // The safe text speaks of wiping this device, which signing out another one doesn't do.
        return if (LogoutSafety.isSafe(risk)) "„${device.label}“ abmelden."
        else "„${device.label}“ abmelden. ${LogoutSafety.message(risk)}"
    }

    companion object {
        /**
         * DateTimeFormatter is immutable and thread-safe, so one shared instance serves every
         * state copy.
         */
        private val FORMATTER = DateTimeFormatter.ofPattern("d. MMMM yyyy", Locale.GERMAN)
    }
}
