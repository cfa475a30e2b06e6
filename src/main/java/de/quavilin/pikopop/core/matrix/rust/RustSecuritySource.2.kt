package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.crypto.OtherSessionsRule
import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.KeyBackupStatus
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.RecoveryFailure
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.RecoveryStatus
import de.quavilin.pikopop.core.matrix.model.SecurityState
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus

import org.gallarel.rustcomponents.sdk.BackupState
import org.gallarel.rustcomponents.sdk.Client
import org.gallarel.rustcomponents.sdk.EnableRecoveryProgress
import org.gallarel.rustcomponents.sdk.RecoveryException
import org.gallarel.rustcomponents.sdk.RecoveryState
import org.gallarel.rustcomponents.sdk.VerificationState

import uniffi.matrix_sdk_crypto.IdentityState

const val RECOVERY_BACKUP_EXISTS = "Für dieses Konto gibt es schon ein Schlüssel-Backup"

const val RECOVERY_KEY_REJECTED = "Dieser Wiederherstellungsschlüssel passt nicht zu diesem Konto"

const val RECOVERY_UNREACHABLE = "Der Server ist nicht erreichbar"

const val RECOVERY_FAILED = "Die Wiederherstellung ist fehlgeschlagen"

const val BACKUP_UPLOAD_FAILED = "Schlüssel konnten nicht gesichert werden"

/**
 * Ergänzt den Zustand um drei Abfragen an die Verschlüsselung. Jede Abfrage
 * darf fehlschlagen, ohne dass die anderen abbrechen.
 */
private suspend fun SecurityState.withProbes(client: Client): SecurityState {
    val encryption = client.encryption()
    // The Result is passed on whole, so a failed query reaches the rule instead of being replaced
    // by a default here.
    val sessionsAdrift = OtherSessionsRule.of(runCatching { encryption.hasDevicesToVerifyAgainst() })
    // A failed query counts as not being the last session.
    val lastSession = runCatching { encryption.isLastDevice() }.getOrDefault(false)
    val backupProbed = runCatching { encryption.backupExistsOnServer() }.getOrNull()
    // Nur ein noch unbekannter Backup-Status wird durch die Serverantwort ersetzt.
    val backupRemote = when {
        // A true answer or a failed query (null) keeps the current status, so only a confirmed
        // missing server backup turns Unknown into Disabled.
        backup == KeyBackupStatus.Unknown && backupProbed == false -> KeyBackupStatus.Disabled
        else -> backup
    }
    return copy(
        backup = backupRemote,
        sessionsAdrift = sessionsAdrift,
        lastSession = lastSession,
    )
}

/**
 * Secret storage and import errors both mean the key did not match, so they share one failure. Any
 * other exception keeps its own message and falls back to the generic text only when that is null.
 */
private fun Throwable.toRecoveryFailure(): RecoveryOutcome.Failed = when (this) {
    is RecoveryException.BackupExistsOnServer ->
        RecoveryOutcome.Failed(RecoveryFailure.BackupAlreadyExists, RECOVERY_BACKUP_EXISTS)

    is RecoveryException.SecretStorage ->
        RecoveryOutcome.Failed(RecoveryFailure.WrongKey, RECOVERY_KEY_REJECTED)

    is RecoveryException.Import ->
        RecoveryOutcome.Failed(RecoveryFailure.WrongKey, RECOVERY_KEY_REJECTED)

    is RecoveryException.Client ->
        RecoveryOutcome.Failed(RecoveryFailure.Unreachable, RECOVERY_UNREACHABLE)

    else -> RecoveryOutcome.Failed(RecoveryFailure.Unknown, message ?: RECOVERY_FAILED)
}

/**
 * These mappings list every enum value without else, so a new SDK value fails to compile until it
 * is mapped.
 */
internal fun VerificationState.toDomain(): SessionVerificationStatus = when (this) {
    VerificationState.VERIFIED -> SessionVerificationStatus.Verified
    VerificationState.UNVERIFIED -> SessionVerificationStatus.Unverified
    VerificationState.UNKNOWN -> SessionVerificationStatus.Unknown
}

internal fun BackupState.toDomain(previous: KeyBackupStatus): KeyBackupStatus = when (this) {
    BackupState.ENABLED -> KeyBackupStatus.Enabled
    // Bei UNKNOWN bleibt der zuletzt gesehene Status, außer ein vorher aktives
    // Backup: das gilt dann als unbekannt.
    BackupState.UNKNOWN -> when (previous) {
        KeyBackupStatus.Enabled -> KeyBackupStatus.Unknown
        else -> previous
    }
    // All intermediate states collapse to Transitioning, ignoring the previous status.
    BackupState.CREATING,
    BackupState.ENABLING,
    BackupState.RESUMING,
    BackupState.DOWNLOADING,
    BackupState.DISABLING -> KeyBackupStatus.Transitioning
}

internal fun RecoveryState.toDomain(): RecoveryStatus = when (this) {
    RecoveryState.ENABLED -> RecoveryStatus.Enabled
    RecoveryState.DISABLED -> RecoveryStatus.Disabled
    RecoveryState.INCOMPLETE -> RecoveryStatus.Incomplete
    RecoveryState.UNKNOWN -> RecoveryStatus.Unknown
}

internal fun IdentityState.toDomain(): MemberTrust = when (this) {
    IdentityState.VERIFIED -> MemberTrust.Verified
    IdentityState.PINNED -> MemberTrust.Pinned
    IdentityState.PIN_VIOLATION -> MemberTrust.PinViolation
    IdentityState.VERIFICATION_VIOLATION -> MemberTrust.VerificationViolation
}

internal fun EnableRecoveryProgress.toDomain(): BackupUploadProgress =
    when (this) {
        // The preparation steps carry no counts, so they only report waiting.
        EnableRecoveryProgress.Starting,
        EnableRecoveryProgress.CreatingBackup,
        EnableRecoveryProgress.CreatingRecoveryKey,
        -> BackupUploadProgress.Waiting

        is EnableRecoveryProgress.BackingUp ->
            BackupUploadProgress.Uploading(backedUpCount.toLong(), totalCount.toLong())

        EnableRecoveryProgress.RoomKeyUploadError ->
            BackupUploadProgress.Failed(BACKUP_UPLOAD_FAILED)

        is EnableRecoveryProgress.Done -> BackupUploadProgress.Done
    }
