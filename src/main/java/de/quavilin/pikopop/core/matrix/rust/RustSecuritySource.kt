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
import org.gallarel.rustcomponents.sdk.BackupState
import org.gallarel.rustcomponents.sdk.BackupStateListener
import org.gallarel.rustcomponents.sdk.Client
import org.gallarel.rustcomponents.sdk.EnableRecoveryProgress
import org.gallarel.rustcomponents.sdk.EnableRecoveryProgressListener
import org.gallarel.rustcomponents.sdk.RecoveryState
import org.gallarel.rustcomponents.sdk.RecoveryStateListener
import org.gallarel.rustcomponents.sdk.VerificationState
import org.gallarel.rustcomponents.sdk.VerificationStateListener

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

        suspend fun publish(next: SecurityState) {
            // Only the initial value goes through withProbes. Later callbacks copy the last
            // snapshot, so they keep the probe results from that initial value.
            snapshot = next.withProbes(client)
            send(snapshot)
        }

        val encryption = client.encryption()
        // The listeners are registered before the initial states are read, so no update is missed
        // between the read and the subscription.
        val verificationHandle = encryption.verificationStateListener(object : VerificationStateListener {
            override fun onUpdate(status: VerificationState) {
                runCatching {
                    snapshot = snapshot.copy(verification = status.toDomain())
                    // SDK callbacks cannot suspend, so they use trySend. runCatching keeps a
                    // failure here from escaping into the SDK callback.
                    trySend(snapshot)
                }
            }
        })
        val backupHandle = encryption.backupStateListener(object : BackupStateListener {
            override fun onUpdate(status: BackupState) {
                runCatching {
                    // Der bisherige Backup-Stand dient als Rückfallwert für das Mapping.
                    snapshot = snapshot.copy(backup = status.toDomain(snapshot.backup))
                    trySend(snapshot)
                }
            }
        })
        val recoveryHandle = encryption.recoveryStateListener(object : RecoveryStateListener {
            override fun onUpdate(status: RecoveryState) {
                runCatching {
                    snapshot = snapshot.copy(recovery = status.toDomain())
                    trySend(snapshot)
                }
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
        RecoveryOutcome.Created(RecoveryKey(key), null)
    }.getOrElse { e -> e.toRecoveryFailure() }

    /** Stellt die Schlüssel mit dem angegebenen Wiederherstellungsschlüssel wieder her. */
    suspend fun recover(key: RecoveryKey): RecoveryOutcome = runCatching {
        val encryption = client.encryption()
        encryption.recover(key.normalized())
        RecoveryOutcome.Restored
    }.getOrElse { e -> e.toRecoveryFailure() }

    suspend fun resetRecoveryKey(): RecoveryOutcome = runCatching {
        val encryption = client.encryption()
        val key = encryption.resetRecoveryKey()
        RecoveryOutcome.Created(RecoveryKey(key), null)
    }.getOrElse { e -> e.toRecoveryFailure() }

    /**
     * Unlike the other commands, this returns the raw Result instead of a RecoveryOutcome.
     */
    suspend fun disableRecovery(): Result<Unit> = runCatching { client.encryption().disableRecovery() }

    /**
     * Vertrauensstufe eines Mitglieds; ohne bekannte Identität oder bei einem Fehler
     * [MemberTrust.Unknown].
     */
    suspend fun memberTrust(userId: String): MemberTrust =
        runCatching {
            // If the SDK returns no identity, the result is Unknown.
            val identity = client.encryption().userIdentity(userId, false) ?: return@runCatching MemberTrust.Unknown
            val trust = MemberTrustRule.of(
                identity.isVerified(),
                identity.wasPreviouslyVerified(),
                identity.hasVerificationViolation(),
            )
            // The identity is released only after all three flags have been read. A failing
            // destroy does not discard the computed trust.
            runCatching { identity.destroy() }
            trust
        }.getOrDefault(MemberTrust.Unknown)
}
