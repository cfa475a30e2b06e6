/*
 * Reads and writes image packs kept in Matrix account data and in room state, using a depot room
 * that the app creates and marks in account data as the home for new packs. Reads assemble account
 * packs, depot packs and enabled room packs. Edits run through ImagePackWriter to produce new
 * JSON, which writePack stores as room state or editAccountPack stores as account data. Turning
 * packs on or off rewrites the `im.ponies.emote_rooms` account data. Room writes always use the
 * `im.ponies.room_emotes` type, while reads also try `m.image_pack`.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.StickerPack
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.model.ImagePackRead
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.NewRoom
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackMove
import de.quavilin.pikopop.core.matrix.model.PackOrigin
import de.quavilin.pikopop.core.matrix.model.PackPlacement
import de.quavilin.pikopop.core.matrix.model.PackWrite
import de.quavilin.pikopop.core.matrix.model.RoomPackRead
import de.quavilin.pikopop.core.matrix.model.RoomPackRef
import de.quavilin.pikopop.core.matrix.model.RoomStateListResult
import de.quavilin.pikopop.core.matrix.model.RoomStateResult
import de.quavilin.pikopop.core.matrix.sticker.EmoteRoomsWriter
import de.quavilin.pikopop.core.matrix.sticker.IMAGE_PACK_ACCOUNT_DATA_TYPES
import de.quavilin.pikopop.core.matrix.sticker.ImagePackParser
import de.quavilin.pikopop.core.matrix.sticker.ImagePackWriter
import de.quavilin.pikopop.core.matrix.sticker.PackShareText
import de.quavilin.pikopop.core.matrix.sticker.PackStateKey
import de.quavilin.pikopop.core.matrix.sticker.StickerDepot
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.Membership
import org.matrix.rustcomponents.sdk.Room
import kotlin.coroutines.cancellation.CancellationException

/**
 * The room state event types that carry image packs: the legacy `im.ponies.room_emotes`
 * type first, then `m.image_pack`.
 */
val ROOM_IMAGE_PACK_STATE_TYPES = listOf("im.ponies.room_emotes", "m.image_pack")

/** Map a [StickerPack]'s stickers to draft images. */
internal fun StickerPack.drafts(): List<PackImageDraft> = stickers.map { sticker ->
  PackImageDraft(
    sticker.shortcode,
    sticker.source.mxcUri,
    sticker.width,
    sticker.height,
    sticker.mimeType,
    sticker.sizeBytes,
    sticker.body,
  )
}

/**
 * Reads and writes emote packs on the Rust SDK — the account pack and every
 * room pack (`im.ponies.room_emotes`).
 *
 * Room writes address a pack by room and state key; account writes keep the
 * account-data type.
 */
class RustImagePackSource(
    private val client: Client,
    private val session: MatrixSession,
    private val roomStateApi: MatrixRoomStateApi,
    private val roomFactory: RustRoomFactory,
    private val preferences: PackPreferences,
) {
    /**
     * Holds joined rooms as (room id, display name) pairs. joinedRooms fills it on its first call
     * and nothing resets it, so later offers() calls in this instance reuse that first list.
     */
    private var joined: List<Pair<String, String>>? = null

    /** All packs: account packs first, then the depot's packs, then each enabled room pack. */
    suspend fun installed(): ImagePackRead {
        // Each account-data type is read on its own, so a failed read drops only that type. The
        // type name stays paired with its JSON for the parser.
        val account =
            IMAGE_PACK_ACCOUNT_DATA_TYPES.mapNotNull { type ->
                runCatching { client.accountData(type) }.getOrNull()?.let { type to it }
            }
        val accountRead = ImagePackParser.read(account)
        // Only reads the marker. Unlike depotRoomId it neither checks membership nor creates a
        // depot, so installed() never creates a room. Every pack state event in the depot is
        // listed, whether or not it is enabled.
        val depotRoomId = markedDepotRoomId()
        val depot =
            depotRoomId?.let { packsIn(it) }.orEmpty()
        // Leaves out emote_rooms entries that point at the depot, since its packs were already
        // added above and would otherwise appear twice.
        val rooms = EmoteRoomsWriter.enabled(enabledRoomsJson()).filterNot { it.roomId == depotRoomId }
        // Room entries whose pack is absent, failed to load or does not parse are dropped
        // silently.
        val fromRooms = rooms.mapNotNull { packOf(it) }
        return ImagePackRead(accountRead.packs + depot + fromRooms, accountRead.unreadable)
    }

    /**
     * Every joined room that carries a pack, except the depot itself.
     */
    suspend fun offers(): RoomPackRead {
        // The depot is left out here too. Room membership comes from the cached joined list, and
        // each room's state lookup is bounded by DISCOVERY_ROOM_TIMEOUT_MILLIS.
        val depot = markedDepotRoomId()
        val rooms = joinedRooms().filter { it.first != depot }
        return RoomPackDiscovery.offers(rooms) { roomId ->
            roomStateApi.stateEvents(
                session.homeserverUrl,
                session.accessToken,
                roomId,
                ROOM_IMAGE_PACK_STATE_TYPES,
                timeoutMillis = DISCOVERY_ROOM_TIMEOUT_MILLIS,
            )
        }
    }

    /** The app's storage room, created on first use. */
    suspend fun depot(): String = depotRoomId()

    /** Places a new pack into the depot and activates it. */
    suspend fun createPack(
        name: String,
        images: List<PackImageDraft>,
    ): PackPlacement {
        val room = depotRoomId()
        // Each new pack gets a freshly minted state key, so it sits beside the depot's existing
        // packs instead of replacing one of them.
        val ref = RoomPackRef(room, newStateKey())
        // A null current pack makes the writer build a new pack from the images and the name.
        val write =
            ImagePackWriter.apply(null, PackEdit.MergeImages(images, name)).getOrThrow()
        writePack(ref, write.json)
        // Enabling happens only after the write succeeded. If writePack throws, the pack is
        // neither stored nor enabled.
        setEnabled(ref, true)
        return PackPlacement(ref.packId, write)
    }

    /** Edits `packId`, room or account, wherever the pack lives. */
    suspend fun edit(
        packId: String,
        edit: PackEdit,
    ): PackWrite {
        // Any packId that RoomPackRef.of cannot turn into a room reference is treated as the
        // account pack.
        val ref = RoomPackRef.of(packId) ?: return editAccountPack(edit)
        // readPack returns null only when the event is absent, so a missing pack fails here. A
        // failed lookup already throws inside readPack.
        val current = checkNotNull(readPack(ref)) { "Das gespeicherte Pack konnte nicht gelesen werden" }
        val write = ImagePackWriter.apply(current, edit).getOrThrow()
        writePack(ref, write.json)
        return write
    }

    /**
     * Moves a pack from its room or the account into another room. The pack is
     * written to the destination before the source is emptied; if emptying the
     * source fails, the pack stays in both places.
     */
    suspend fun move(
        packId: String,
        toRoomId: String,
    ): PackMove {
        val source = RoomPackRef.of(packId)
        // A room source keeps its state key in the new room, so moving room A key "k" to room B
        // targets B with "k". The account pack (null source) gets a fresh key.
        val destination = RoomPackRef(toRoomId, source?.stateKey ?: newStateKey())
        val sourcePack =
            checkNotNull(readAnyPack(source)) { "Das gespeicherte Pack konnte nicht gelesen werden" }
        // The source JSON is parsed under the destination reference, so the resulting pack's id
        // already names its new place.
        val pack = checkNotNull(packFrom(destination, sourcePack)) { "Das gespeicherte Pack konnte nicht gelesen werden" }
        // If the destination already has a pack under this key, the moved images are merged into
        // it rather than replacing it.
        val existing = readPack(destination)
        val write =
            ImagePackWriter.apply(existing, PackEdit.MergeImages(pack.drafts(), pack.name))
                .getOrThrow()
        writePack(destination, write.json)

        // Only a failure to clear the source is caught. On that path emote_rooms stays unchanged,
        // so the destination is not enabled and a room source stays enabled.
        val cleared = runCatching { clearPack(source) }
        if (cleared.isFailure) {
            return PackMove.LeftBehind(
                destination.packId,
                packId,
                "Das Pack liegt jetzt in beiden Räumen — der alte Platz konnte nicht geräumt werden",
            )
        }
        // emote_rooms is read once, and both toggles are applied to that copy before a single
        // write. A failing read or write here is not caught.
        val toggled =
            EmoteRoomsWriter.apply(client.accountData("im.ponies.emote_rooms"), destination, enabled = true).getOrThrow()
        // The account pack has no emote_rooms entry, so there is nothing to disable for it.
        val withoutSource =
            source?.let { EmoteRoomsWriter.apply(toggled, it, enabled = false).getOrThrow() } ?: toggled
        client.setAccountData("im.ponies.emote_rooms", withoutSource)
        // Comes last and cannot fail the move, because announce ignores send errors.
        announce(toRoomId, pack)
        return PackMove.Moved(destination.packId)
    }

    /**
     * Empties a pack and turns it off. The pack itself is not deleted.
     */
    suspend fun retire(packId: String) {
        val ref = RoomPackRef.of(packId)
        // A null reference clears the account pack. Only room packs are also disabled, because the
        // account pack has no emote_rooms entry.
        clearPack(ref)
        if (ref != null) setEnabled(ref, enabled = false)
    }

    /** Turns a room pack on or off. */
    suspend fun setEnabled(
        ref: RoomPackRef,
        enabled: Boolean,
    ) {
        // This read-modify-write replaces the whole emote_rooms content, and a failure to read or
        // write propagates.
        val stored = client.accountData("im.ponies.emote_rooms")
        val updated = EmoteRoomsWriter.apply(stored, ref, enabled).getOrThrow()
        client.setAccountData("im.ponies.emote_rooms", updated)
    }

    /** Whether a pack may be placed in `roomId`. */
    suspend fun placementAllowed(roomId: String): Boolean {
        // A room the client does not know yields false rather than an error.
        val room = client.getRoom(roomId) ?: return false
        return RoomDetailsSource(room).canPlacePack()
    }

    suspend fun upload(
        bytes: ByteArray,
        mimeType: String,
    ): String = client.uploadMedia(mimeType, bytes, null)

    /**
     * Any failure, including conversion, reports null, which callers can treat as an unknown
     * limit.
     */
    suspend fun maxUploadSize(): Long? = runCatching { client.getMaxMediaUploadSize().toLong() }.getOrNull()

    private suspend fun depotRoomId(): String {
        // The marker counts only while the user is still joined to that room. Otherwise a new
        // depot is created and the marker is overwritten. The preference is refreshed on every
        // call.
        val marked = StickerDepot.roomIdOf(client.accountData("de.quavilin.pikopop.sticker_depot"))
        if (marked != null && joinedRoom(marked) != null) {
            preferences.setDepotRoomId(marked)
            return marked
        }
        return createDepot()
    }

    private suspend fun createDepot(): String {
        val room =
            NewRoom(
                name = "Piko Pop — Sticker-Depot",
                topic = "Hier wohnen die Sticker-Packs von Piko Pop. Piko Pop zeigt diesen Raum nicht als Chat.",
            )
        val roomId = roomFactory.create(room)
        // The marker is written only after the room exists, so a failed room creation leaves the
        // old marker untouched.
        client.setAccountData("de.quavilin.pikopop.sticker_depot", StickerDepot.marker(roomId))
        preferences.setDepotRoomId(roomId)
        return roomId
    }

    private suspend fun markedDepotRoomId(): String? {
        // A failed read gives null instead of throwing, so installed() and offers() still work
        // when the marker cannot be read.
        val stored =
            runCatching { client.accountData("de.quavilin.pikopop.sticker_depot") }.getOrNull()
        return StickerDepot.roomIdOf(stored)
    }

    private fun newStateKey(): String = PackStateKey.mint()

    private suspend fun editAccountPack(edit: PackEdit): PackWrite {
        val stored = client.accountData("im.ponies.user_emotes")
        val write = ImagePackWriter.apply(stored, edit).getOrThrow()
        client.setAccountData("im.ponies.user_emotes", write.json)
        return write
    }

    private suspend fun clearPack(ref: RoomPackRef?) {
        if (ref == null) {
            // For the account pack, clearing goes through the same writer path as an edit.
            editAccountPack(PackEdit.RemoveAllImages)
            return
        }
        // An absent room pack counts as already cleared, and nothing is written.
        val current = readPack(ref) ?: return
        val cleared =
            ImagePackWriter.apply(current, PackEdit.RemoveAllImages).getOrThrow().json
        writePack(ref, cleared)
    }

    private suspend fun writePack(
        ref: RoomPackRef,
        json: String,
    ) {
        // A blank state key is rejected before any room lookup, so that case throws
        // IllegalArgumentException, not the wrapped state error.
        require(ref.stateKey.isNotBlank()) { "Ein Pack braucht einen eigenen Platz im Raum" }
        val room = client.getRoom(ref.roomId) ?: throw IllegalArgumentException("Raum ${ref.roomId} ist unbekannt")
        try {
            room.sendStateEventRaw("im.ponies.room_emotes", ref.stateKey, json)
        } catch (cancelled: CancellationException) {
            throw cancelled
        } catch (failure: Throwable) {
            throw IllegalStateException("Dieser Raum erlaubt es nicht, ein Pack hinzuzufügen", failure)
        }
    }

    private suspend fun announce(
        roomId: String,
        pack: StickerPack,
    ) {
        // An unknown room, like a failed send below, is skipped without error because the
        // announcement is best effort.
        val room = client.getRoom(roomId) ?: return
        runCatching {
            room.sendRaw("m.room.message", PackShareText.messageContent(pack))
        }
    }

    private suspend fun readAnyPack(ref: RoomPackRef?): String? {
        if (ref != null) return readPack(ref)
        // A failed account-data read becomes null, which makes move() fail its checkNotNull with
        // the unreadable-pack message.
        return runCatching { client.accountData("im.ponies.user_emotes") }.getOrNull()
    }

    private suspend fun readPack(ref: RoomPackRef): String? {
        val result =
            roomStateApi.stateEvent(
                session.homeserverUrl,
                session.accessToken,
                ref.roomId,
                "im.ponies.room_emotes",
                ref.stateKey,
            )
        // Absent becomes null, while Failed throws IllegalStateException carrying the API's
        // reason.
        return when (result) {
            is RoomStateResult.Found -> result.json
            RoomStateResult.Absent -> null
            is RoomStateResult.Failed -> error(result.reason)
        }
    }

    private suspend fun packsIn(roomId: String): List<StickerPack> {
        val result =
            roomStateApi.stateEvents(
                session.homeserverUrl,
                session.accessToken,
                roomId,
                ROOM_IMAGE_PACK_STATE_TYPES,
            )
        // A failed listing yields no packs, so an unreachable depot shows up in installed() as
        // empty instead of raising an error.
        return when (result) {
            is RoomStateListResult.Found ->
                result.events.mapNotNull { event ->
                    packFrom(RoomPackRef(roomId, event.stateKey), event.json)
                }

            is RoomStateListResult.Failed -> emptyList()
        }
    }

    /**
     * Tries `im.ponies.room_emotes` first, then `m.image_pack`. The first type that is found and
     * parses wins, and failures for one type fall through to the next.
     */
    private suspend fun packOf(ref: RoomPackRef): StickerPack? =
        ROOM_IMAGE_PACK_STATE_TYPES.firstNotNullOfOrNull { type ->
            val result =
                roomStateApi.stateEvent(
                    session.homeserverUrl,
                    session.accessToken,
                    ref.roomId,
                    type,
                    ref.stateKey,
                )
            (result as? RoomStateResult.Found)?.let { packFrom(ref, it.json) }
        }

    private fun packFrom(
        ref: RoomPackRef,
        json: String,
    ): StickerPack? = ImagePackParser.parse(ref.packId, json, origin = PackOrigin.Room)

    private suspend fun enabledRoomsJson(): String? =
        runCatching { client.accountData("im.ponies.emote_rooms") }.getOrNull()

    private fun joinedRoom(roomId: String): Room? =
        runCatching {
            // Any error from getRoom or membership() counts as not joined.
            client.getRoom(roomId)?.takeIf { it.membership() == Membership.JOINED }
        }.getOrNull()

    private fun joinedRooms(): List<Pair<String, String>> =
        joined ?: runCatching {
            client.rooms()
                .filter { it.membership() == Membership.JOINED }
                .map { room -> room.id() to (room.displayName() ?: room.id()) }
        }.getOrElse { emptyList() }.also { joined = it }
}
