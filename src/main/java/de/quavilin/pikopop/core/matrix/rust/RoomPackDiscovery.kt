package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.PackOrigin
import de.quavilin.pikopop.core.matrix.model.RoomPackOffer
import de.quavilin.pikopop.core.matrix.model.RoomPackRead
import de.quavilin.pikopop.core.matrix.model.RoomPackRef
import de.quavilin.pikopop.core.matrix.model.RoomStateListResult
import de.quavilin.pikopop.core.matrix.sticker.ImagePackParser

import java.util.concurrent.CancellationException

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Reads the state of many rooms concurrently and normalizes each pack descriptor
 * through the shared [ImagePackParser] with its [RoomPackRef]. A failed room read
 * is collected into the result rather than thrown, so one bad room cannot abort
 * the whole discovery pass.
 */
object RoomPackDiscovery {
    /**
     * Reads all rooms concurrently through [read] (room id to list result), exempting
     * any room whose read throws from being fatal. Returns every recognized offer and
     * the names of the rooms that could not be read.
     */
    suspend fun offers(
        rooms: List<Pair<String, String>>,
        concurrency: Int = DISCOVERY_CONCURRENCY,
        read: suspend (String) -> RoomStateListResult,
    ): RoomPackRead {
        // Semaphore rejects a concurrency below one.
        val gate = Semaphore(concurrency)
        // Since guarded only rethrows cancellation, one failing room cannot cancel its siblings in
        // this scope.
        val results = coroutineScope {
            rooms.map { (roomId) ->
                async {
                    gate.withPermit {
                        guarded(roomId, read)
                    }
                }
            }.awaitAll()
        }

        val offers = mutableListOf<RoomPackOffer>()
        val unreadable = mutableListOf<String>()
        // awaitAll keeps input order, so each result lines up with the room at the same index.
        rooms.zip(results).forEach { (room, result) ->
            val (roomId, roomName) = room
            when (result) {
                is RoomStateListResult.Found -> result.events.forEach { event ->
                    val ref = RoomPackRef(roomId, event.stateKey)
                    // Events the parser does not recognize are skipped without marking the room
                    // unreadable.
                    val pack = ImagePackParser.parse(ref.packId, event.json, PackOrigin.Room) ?: return@forEach
                    // The first room offering a pack id wins; later rooms carrying the same id are
                    // dropped.
                    if (offers.none { it.pack.id == pack.id }) {
                        offers += RoomPackOffer(pack = pack, roomId = roomId, roomName = roomName)
                    }
                }
                is RoomStateListResult.Failed -> if (roomName !in unreadable) unreadable += roomName
            }
        }
        return RoomPackRead(offers = offers, unreadableRooms = unreadable)
    }

    /** Runs one room read, converting any throw into a reported read failure. */
    private suspend fun guarded(
        roomId: String,
        read: suspend (String) -> RoomStateListResult,
    ): RoomStateListResult =
        try {
            read(roomId)
        } catch (cancellation: CancellationException) {
            // Cancellation must propagate unchanged, or a cancelled discovery pass would be
            // reported as unreadable rooms instead of stopping.
            throw cancellation
        } catch (error: Exception) {
            RoomStateListResult.Failed(reason = error.message ?: "Der Raum konnte nicht gelesen werden")
        }
}
