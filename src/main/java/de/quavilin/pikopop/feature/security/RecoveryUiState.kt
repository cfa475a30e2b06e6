package de.quavilin.pikopop.feature.security

import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.RecoveryKey

/**
 * What the recovery flow is showing. Carries the generated recovery key and the entered key, and therefore
 * overrides `toString` to redact both.
 */
data class RecoveryUiState(
    val busy: Boolean = false,
    /** The generated key shown to the user after setup. Null while no key is on screen. */
    val generatedKey: RecoveryKey? = null,
    /** Whether the user has confirmed they saved the key. */
    val keyAcknowledged: Boolean = false,
    val entered: String = "",
    val restored: Boolean = false,
    /** Whether the restore left the session verified. Only meaningful when [restored]. */
    val sessionVerified: Boolean = false,
    /** When setup says recovery is already on: the leading call-to-action is *entering* the existing key, not losing it by regenerating. */
    val offersEnteringExistingKey: Boolean = false,
    /** A destructive recovery action awaiting its explicit confirmation. */
    val pendingConfirmation: RecoveryConfirmation? = null,
    /** When the security state was last checked against the server. */
    val lastCheckedAtMillis: Long? = null,
    val uploadProgress: BackupUploadProgress? = null,
    val error: String? = null,
) {
    /**
     * Whitespace-only input does not enable restore, and restore stays disabled while any
     * operation is busy.
     */
    val canRestore: Boolean get() = entered.isNotBlank() && !busy

    /** The key screen may only be left once no generated key is shown. */
    val canLeaveKeyScreen: Boolean get() = generatedKey == null

    /** The celebration to show after a restore; null until a restore has happened. */
    val celebration: VerificationCelebration?
        get() =
            if (restored) {
                // sessionVerified is read only after a restore and picks which celebration is
                // shown.
                if (sessionVerified) VerificationCelebration.SessionVerified else VerificationCelebration.KeysRestored
            } else {
                // Before a restore there is no celebration, whatever sessionVerified holds.
                null
            }

    /** Set while a destructive recovery action waits for confirmation — names exactly what is being discarded. */
    val confirmationMessage: String?
        get() =
            when (pendingConfirmation) {
                // Each message names what the action discards: Disable makes history unreadable on
                // a new device, and Reset invalidates the old key.
                RecoveryConfirmation.Disable ->
                    "Ohne Wiederherstellung ist dein Nachrichtenverlauf auf einem neuen Gerät nicht mehr lesbar."
                RecoveryConfirmation.Reset ->
                    "Der bisherige Wiederherstellungsschlüssel funktioniert danach nicht mehr."
                null -> null
            }

    /** True while a freshly generated key is still on screen. */
    val hasGeneratedKey: Boolean get() = generatedKey != null

    /**
     * Descriptive counts only, or the failure message. Null while there is no upload progress.
     */
    val uploadProgressLabel: String?
        get() =
            when (val progress = uploadProgress) {
                null -> null
                BackupUploadProgress.Waiting -> "Schlüssel-Backup wird vorbereitet …"
                is BackupUploadProgress.Uploading -> "${progress.done} von ${progress.total} Schlüsseln gesichert"
                BackupUploadProgress.Done -> "Alle Schlüssel sind gesichert"
                is BackupUploadProgress.Failed -> progress.message
            }

    /**
     * The restore card's roll-up line — null until a restore has actually resolved.
     */
    val restoreMessage: String?
        get() =
            if (restored) {
                if (sessionVerified) {
                    "Die Schlüssel sind wiederhergestellt. Diese Sitzung ist jetzt verifiziert."
                } else {
                    "Die Schlüssel sind wiederhergestellt. Diese Sitzung ist noch nicht als verifiziert gemeldet."
                }
            } else {
                // Before a restore there is no roll-up line, whatever sessionVerified holds.
                null
            }

    /**
     * Replaces the data-class generated toString so neither the generated key nor the typed key
     * reaches logs. hasGeneratedKey still shows whether a key is on screen. A field added to the
     * class is printed only if it is added here too.
     */
    override fun toString(): String = "RecoveryUiState(busy=$busy, generatedKey=REDACTED, " +
        "hasGeneratedKey=$hasGeneratedKey, keyAcknowledged=$keyAcknowledged, entered=REDACTED, " +
        "restored=$restored, sessionVerified=$sessionVerified, " +
        "offersEnteringExistingKey=$offersEnteringExistingKey, pendingConfirmation=$pendingConfirmation, " +
        "lastCheckedAtMillis=$lastCheckedAtMillis, uploadProgress=$uploadProgress, error=$error)"
}
