package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.crypto.MemberTrustRule
import de.quavilin.pikopop.core.matrix.model.BackupUploadProgress
import de.quavilin.pikopop.core.matrix.model.KeyBackupStatus
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.RecoveryFailure
import de.quavilin.pikopop.core.matrix.model.RecoveryKey
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.SecurityState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import org.matrix.rustcomponents.sdk.BackupState
import org.matrix.rustcomponents.sdk.BackupStateListener
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.EnableRecoveryProgress
import org.matrix.rustcomponents.sdk.EnableRecoveryProgressListener
import org.matrix.rustcomponents.sdk.RecoveryState
import org.matrix.rustcomponents.sdk.RecoveryStateListener
import org.matrix.rustcomponents.sdk.VerificationState
import org.matrix.rustcomponents.sdk.VerificationStateListener
import de.quavilin.pikopop.core.matrix.crypto.OtherSessionsRule
import de.quavilin.pikopop.core.matrix.model.RecoveryStatus
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus
import org.matrix.rustcomponents.sdk.RecoveryException
import uniffi.matrix_sdk_crypto.IdentityState

/**
 * Rust-SDK-Seite für Verifizierungs-, Backup- und Wiederherstellungs-Zustand sowie die
 * Wiederherstellungs-Befehle.
 */
class RustSecuritySource(private val client: Client) {

    /**
     * Die drei SDK-Zustände als ein [SecurityState]-Strom. Der Startwert wird um die Probes aus
     * [withProbes] ergänzt; jeder spätere SDK-Callback ersetzt nur sein eigenes Feld im letzten Stand.
     */
    fun states(): Flow<SecurityState> = channelFlow {
        var snapshot = SecurityState()
        // Guards snapshot, which the SDK callbacks change on their own threads. Until the initial
        // value is published, each change is also kept, to be applied again on top of it.
        val lock = Any()
        var pending: MutableList<(SecurityState) -> SecurityState>? = mutableListOf()

        fun update(change: (SecurityState) -> SecurityState) = synchronized(lock) {
            snapshot = change(snapshot)
            pending?.add(change)
            trySend(snapshot)
        }

        suspend fun publish(next: SecurityState) {
            // Only the initial value goes through withProbes. Later callbacks copy the last
            // snapshot, so they keep the probe results from that initial value.
            val probed = next.withProbes(client)
            synchronized(lock) {
                // A callback that came while the initial value was read or probed is newer, so it
                // is applied again on top instead of being overwritten.
                snapshot = pending.orEmpty().fold(probed) { state, change -> change(state) }
                pending = null
                trySend(snapshot)
            }
        }

        val encryption = client.encryption()
        // The listeners are registered before the initial states are read, so no update is missed
        // between the read and the subscription.
        val verificationHandle = encryption.verificationStateListener(object : VerificationStateListener {
            override fun onUpdate(status: VerificationState) {
                // SDK callbacks cannot suspend, so update uses trySend. runCatching keeps a failure
                // here from escaping into the SDK callback.
                runCatching { update { it.copy(session = status.toDomain()) } }
            }
        })
        val backupHandle = encryption.backupStateListener(object : BackupStateListener {
            override fun onUpdate(status: BackupState) {
                // Der bisherige Backup-Stand dient als Rückfallwert für das Mapping.
                runCatching { update { it.copy(backup = status.toDomain(it.backup)) } }
            }
        })
        val recoveryHandle = encryption.recoveryStateListener(object : RecoveryStateListener {
            override fun onUpdate(status: RecoveryState) {
                runCatching { update { it.copy(recovery = status.toDomain()) } }
            }
        })
        publish(
            SecurityState(
                encryption.verificationState().toDomain(),
                encryption.backupState().toDomain(KeyBackupStatus.Unknown),
                encryption.recoveryState().toDomain(),
            ),
        )
        awaitClose {
            // Each cleanup call is wrapped on its own, so one failing cancel still lets the rest
            // run and encryption be destroyed.
            runCatching { verificationHandle.cancel() }
            runCatching { backupHandle.cancel() }
            runCatching { recoveryHandle.cancel() }
            runCatching { encryption.destroy() }
        }
    }.flowOn(Dispatchers.IO)

    /** Richtet die Wiederherstellung ein, sofern auf dem Server noch kein Schlüssel-Backup existiert. */
    suspend fun enableRecovery(onProgress: (BackupUploadProgress) -> Unit): RecoveryOutcome = runCatching {
        val encryption = client.encryption()
        try {
            if (encryption.backupExistsOnServer()) {
                // This return exits enableRecovery from inside the inline runCatching and skips the
                // key creation.
                return RecoveryOutcome.Failed(RecoveryFailure.BackupAlreadyExists, "Für dieses Konto gibt es schon ein Schlüssel-Backup")
            }
            val key = encryption.enableRecovery(
                false,
                null,
                object : EnableRecoveryProgressListener {
                    override fun onUpdate(progress: EnableRecoveryProgress) {
                        // An exception thrown by the caller's progress handler is swallowed, so it
                        // does not abort enabling recovery.
                        runCatching { onProgress(progress.toDomain()) }
                    }
                },
            )
            RecoveryOutcome.Created(RecoveryKey(key))
        } finally {
            runCatching { encryption.destroy() }
        }
    }.getOrElse { e -> e.toRecoveryFailure() }

    /** Stellt die Schlüssel mit dem angegebenen Wiederherstellungsschlüssel wieder her. */
    suspend fun recover(key: RecoveryKey): RecoveryOutcome = runCatching {
        val encryption = client.encryption()
        try {
            encryption.recover(key.normalized())
            RecoveryOutcome.Restored
        } finally {
            runCatching { encryption.destroy() }
        }
    }.getOrElse { e -> e.toRecoveryFailure() }

    suspend fun resetRecoveryKey(): RecoveryOutcome = runCatching {
        val encryption = client.encryption()
        try {
            val key = encryption.resetRecoveryKey()
            RecoveryOutcome.Created(RecoveryKey(key))
        } finally {
            runCatching { encryption.destroy() }
        }
    }.getOrElse { e -> e.toRecoveryFailure() }

    /**
     * Unlike the other commands, this returns the raw Result instead of a RecoveryOutcome.
     */
    suspend fun disableRecovery(): Result<Unit> = runCatching {
        val encryption = client.encryption()
        try {
            encryption.disableRecovery()
        } finally {
            runCatching { encryption.destroy() }
        }
    }

    /**
     * Vertrauensstufe eines Mitglieds; ohne bekannte Identität oder bei einem Fehler
     * [MemberTrust.Unknown].
     */
    suspend fun memberTrust(userId: String): MemberTrust =
        runCatching {
            val encryption = client.encryption()
            try {
                // If the SDK returns no identity, the result is Unknown.
                val identity = encryption.userIdentity(userId, false) ?: return@runCatching MemberTrust.Unknown
                try {
                    MemberTrustRule.of(
                        identity.isVerified(),
                        identity.wasPreviouslyVerified(),
                        identity.hasVerificationViolation(),
                    )
                } finally {
                    // The identity is released after the three flags were read, or when reading
                    // them threw. A failing destroy does not discard the computed trust.
                    runCatching { identity.destroy() }
                }
            } finally {
                runCatching { encryption.destroy() }
            }
        }.getOrDefault(MemberTrust.Unknown)
}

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
    val probedOtherSessions = OtherSessionsRule.of(runCatching { encryption.hasDevicesToVerifyAgainst() })
    // A failed query counts as not being the last session.
    val lastSession = runCatching { encryption.isLastDevice() }.getOrDefault(false)
    val backupProbed = runCatching { encryption.backupExistsOnServer() }.getOrNull()
    // No probe throws, so the handle is released right after them.
    runCatching { encryption.destroy() }
    // Nur ein noch unbekannter Backup-Status wird durch die Serverantwort ersetzt.
    val backupRemote = when {
        // A true answer or a failed query (null) keeps the current status, so only a confirmed
        // missing server backup turns Unknown into Disabled.
        backup == KeyBackupStatus.Unknown && backupProbed == false -> KeyBackupStatus.Disabled
        else -> backup
    }
    return copy(
        backup = backupRemote,
        otherSessions = probedOtherSessions,
        isLastSession = lastSession,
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
            BackupUploadProgress.Uploading(backedUpCount.toInt(), totalCount.toInt())

        EnableRecoveryProgress.RoomKeyUploadError ->
            BackupUploadProgress.Failed(BACKUP_UPLOAD_FAILED)

        is EnableRecoveryProgress.Done -> BackupUploadProgress.Done
    }
