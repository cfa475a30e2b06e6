package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.model.ImagePackRead
import de.quavilin.pikopop.core.matrix.model.RecoveryFailure
import de.quavilin.pikopop.core.matrix.model.RecoveryKey
import de.quavilin.pikopop.core.matrix.model.RecoveryOutcome
import de.quavilin.pikopop.core.matrix.model.RoomPackRead
import de.quavilin.pikopop.core.matrix.presence.PresenceOwner
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner

// Recovery-key and image-pack operations that run against the Rust client.
// They rely on these members of the class:
//   suspend fun restoredClient(): Client
//   suspend fun packSource(): RustImagePackSource
class RustMatrixRepository :
    MatrixRepository,
    SyncManagerOwner,
    PresenceOwner {
    override suspend fun recoverWithKey(key: RecoveryKey): RecoveryOutcome {
        // Checked before a client is restored, so a malformed key never reaches the server and
        // gets its own failure reason.
        if (!key.isWellFormed()) {
            return RecoveryOutcome.Failed(
                RecoveryFailure.MalformedKey,
                "Das sieht nicht wie ein Wiederherstellungsschlüssel aus",
            )
        }
        // Any failure raised inside ffi, including restoring the client, becomes Unreachable;
        // outcomes that recover returns pass through unchanged.
        return ffi { RustSecuritySource(restoredClient()).recover(key) }.getOrElse {
            RecoveryOutcome.Failed(RecoveryFailure.Unreachable, "Der Server ist nicht erreichbar")
        }
    }

    override suspend fun resetRecoveryKey(): RecoveryOutcome =
        ffi { RustSecuritySource(restoredClient()).resetRecoveryKey() }.getOrElse {
            RecoveryOutcome.Failed(RecoveryFailure.Unreachable, "Der Server ist nicht erreichbar")
        }

    /**
     * The map drops whatever disableRecovery returns, keeping only success or failure.
     */
    override suspend fun disableRecovery(): Result<Unit> = ffi { RustSecuritySource(restoredClient()).disableRecovery() }.map { }

    override suspend fun imagePacks(): Result<ImagePackRead> = ffi { packSource().installed() }

    override suspend fun roomImagePacks(): Result<RoomPackRead> = ffi { packSource().offers() }
}
