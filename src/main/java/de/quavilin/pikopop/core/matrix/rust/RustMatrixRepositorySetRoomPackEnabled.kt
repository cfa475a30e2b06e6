package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomPackRef
import kotlinx.coroutines.sync.withLock

/**
 * Persists a pack's room enable flag. Only packs that belong to a room can be
 * toggled; any other pack id is rejected.
 */
internal suspend fun RustMatrixRepository.writeRoomPackEnabled(packId: String, enabled: Boolean) {
    // RoomPackRef.of returns null for ids that do not name a room pack, and requireNotNull then
    // throws IllegalArgumentException.
    val ref = requireNotNull(RoomPackRef.of(packId)) { "Dieses Pack stammt nicht aus einem Raum" }
    // Writes happen under packMutex, so concurrent toggles run one at a time.
    packMutex.withLock { packSource().setEnabled(ref, enabled) }
}
