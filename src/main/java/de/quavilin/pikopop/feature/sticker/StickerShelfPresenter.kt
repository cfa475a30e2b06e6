package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackMove
import de.quavilin.pikopop.core.matrix.model.PackOrigin
import de.quavilin.pikopop.core.matrix.model.RoomPackOffer
import de.quavilin.pikopop.core.matrix.model.RoomPackRef
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.StickerPack
import de.quavilin.pikopop.core.matrix.sticker.PackOrderRules
import de.quavilin.pikopop.core.matrix.sticker.PackShareText
import de.quavilin.pikopop.core.matrix.sticker.PackStateKey

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Presenter for the Sticker shelf. Reads come from the shared seams:
 * [StickerPackRepository] for the packs, [PackPreferences] for order / hidden / depot, and
 * [RoomRepository] for the room list. Every mutation writes through a repository
 * seam (`move` / `retire` / `edit`) and then re-reads so the shelf reflects what the room holds.
 *
 * Rendering merges all of it into [StickerShelfUiState] on each change. Per-entry interactions that
 * don't touch the network (hide, open/close, cancel dialogs) react instantly; the ones that do
 * (install / uninstall / move / delete) set [StickerShelfUiState.busy] so the
 * UI disables them rather than racing.
 */
public class StickerShelfPresenter(
    private val roomRepository: RoomRepository,
    private val stickerPackRepository: StickerPackRepository,
    private val preferences: PackPreferences,
    private val shortcuts: StickerShortcuts,
    private val scope: CoroutineScope,
) {

    private var installedPacks: List<StickerPack> = emptyList()
    private var offers: List<RoomPackOffer> = emptyList()

    /** Packs that couldn't be read. */
    private var unreadablePacks: List<String> = emptyList()

    /** Rooms whose sticker state couldn't be read. */
    private var unreadableRooms: List<String> = emptyList()

    internal var depotRoomId: String? = null
    internal var order: List<String> = emptyList()
    internal var hidden: Set<String> = emptySet()

    /** Stickers the user deleted from the shelf, kept as `key|mxcUri` tombstones. */
    private var deletedStickers: Set<String> = emptySet()

    /** True until the first read of the installed packs has landed. */
    private var loading = true

    /** True while the packs offered by rooms are being read. */
    private var discoveriesLoading = true

    private val states = MutableStateFlow(StickerShelfUiState())
    public val state: StateFlow<StickerShelfUiState> = states.asStateFlow()

    /** The sticker whose detail sheet is open, or null. */
    private var openedStickerKey: String? = null

    /** Which sticker the delete confirmation is aimed at. */
    private var deleteTargetKey: String? = null

    /** Which pack the "delete this pack?" sheet is open for. */
    private var uninstallTargetId: String? = null

    /** Which pack the "move to a room" sheet is open for, and the rooms it can move to. */
    private var moveTargetId: String? = null
    private var moveRooms: List<ShareRoom> = emptyList()

    /** Whether the rooms going into [moveRooms] are still being checked. */
    private var moveRoomsLoading: Boolean = false

    /** Every room the user is in; candidates for a move. */
    internal var allRooms: List<ShareRoom> = emptyList()

    /** What happened after a pack moved; null until a move has run. */
    private var moveResult: String? = null

    /** The pack left behind by a move that came apart; cleared via [onLeftOverCleared]. */
    private var leftOverPackId: String? = null

    /** The in-flight read; [onOpened] doesn't start another while it runs. */
    private var reading: Job? = null

    /** True while a write is in flight — per-entry actions disable on this (no racing writes). */
    private var busy: Boolean = false

    /** A failed read/mutation to surface; null until one happens. */
    private var failure: String? = null

    /**
     * Each collector updates one field and renders. They are launched before the first read, so
     * preference changes arriving early are not lost.
     */
    init {
        scope.launch {
            preferences.order().collect {
                order = it
                render()
            }
        }
        scope.launch {
            preferences.hidden().collect {
                hidden = it
                render()
            }
        }
        scope.launch {
            roomRepository.observeRooms().collect { snapshot ->
                allRooms = snapshot.rooms.map { ShareRoom(roomId = it.roomId, name = it.displayName) }
                render()
            }
        }
        scope.launch {
            preferences.depotRoomId().collect {
                depotRoomId = it
                render()
            }
        }
        // Via onOpened, so its guard against a second concurrent read applies here too.
        onOpened()
    }

    /** Starts a read unless one is already running. */
    public fun onOpened() {
        // Only a still-active job blocks a new read. A finished or cancelled one is replaced.
        reading?.takeIf { it.isActive }?.let { return }
        reading = scope.launch { reload() }
    }

    /**
     * Re-read after a write — a move, an install, a deletion. Any read already in flight started
     * before this write, so it is cancelled and this read gets the last word.
     */
    private fun rereadAfterWrite() {
        // Cancel before replacing the job so at most one read writes the fields. Otherwise an
        // older read could land after this one and overwrite newer results.
        reading?.cancel()
        reading = scope.launch { reload() }
    }

    /** Try the read again after it failed. */
    public fun onRetry() {
        // The error is cleared first, so a successful retry leaves no stale failure. If a read is
        // still active, no new one starts.
        failure = null
        onOpened()
    }

    /** Dismiss the shown failure. */
    public fun onErrorAcknowledged() {
        failure = null
        render()
    }

    public fun onStickerOpened(stickerKey: String) {
        openedStickerKey = stickerKey
        // Opening another sticker drops a pending delete, so a confirmation can never hit a
        // sticker other than the one shown.
        deleteTargetKey = null
        render()
    }

    public fun onStickerClosed() {
        openedStickerKey = null
        deleteTargetKey = null
        render()
    }

    public fun onStickerDeleteRequested() {
        val key = openedStickerKey ?: return
        // Only stickers that can be deleted (those in our own packs) get a confirmation.
        if (opened(key)?.canDelete == true) {
            deleteTargetKey = key
            render()
        }
    }

    public fun onStickerDeleteDismissed() {
        deleteTargetKey = null
        render()
    }

    public fun onStickerDeleteConfirmed() {
        val key = deleteTargetKey ?: return
        // canDelete is checked again here because a read may have replaced the packs since the
        // confirmation opened.
        val sticker = opened(key)?.takeIf { it.canDelete } ?: return
        // Both keys are cleared before the write starts, so the sheet and the dialog close at
        // once.
        deleteTargetKey = null
        openedStickerKey = null
        scope.launch {
            busy = true
            render()
            val result = stickerPackRepository.editPack(sticker.sticker.packId, PackEdit.RemoveImage(sticker.sticker.shortcode))
            if (result.isSuccess) {
                // The write landed: remember the sticker locally as a tombstone so it can't
                // flash back while the next server read is still in flight.
                deletedStickers = deletedStickers + tombstone(sticker.sticker)
                // The sticker is dropped from the current list right away, so the next render
                // hides it before the re-read returns.
                installedPacks = withoutDeleted(installedPacks)
                // Favorites and hides are only cleaned up when the server accepted the removal.
                forgetShortcuts(sticker.sticker.key)
            }
            result.exceptionOrNull()?.let { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
            busy = false
            // The re-read runs on failure too, so the shelf matches the server either way.
            rereadAfterWrite()
        }
    }

    /**
     * Remove a deleted sticker from the shortcut keys on device, so a favorite or a hide can't
     * outlive it.
     */
    private suspend fun forgetShortcuts(stickerKey: String) {
        // Membership is checked first because the toggles flip state. Calling them without the
        // check would add the key when it is absent.
        if (stickerKey in shortcuts.favorites().first()) shortcuts.toggleFavorite(stickerKey)
        if (stickerKey in preferences.hidden().first()) preferences.toggleHidden(stickerKey)
    }

    public fun onStickerHiddenToggled(stickerKey: String) {
        scope.launch { preferences.toggleHidden(stickerKey) }
    }

    public fun onMove(packId: String, delta: Int) {
        // The ids are taken when the tap happens, so the step applies to the order the user saw.
        val ids = sortedInstalled().map { it.id }
        scope.launch {
            preferences.setOrder(PackOrderRules.moved(order, ids, packId, delta))
        }
    }

    /** Enable a room's pack for this account. */
    public fun onInstall(packId: String) {
        scope.launch {
            busy = true
            render()
            stickerPackRepository.setRoomPackEnabled(packId, true)
                .onFailure { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
            busy = false
            // Re-read so the newly-installed pack appears in the order.
            rereadAfterWrite()
        }
    }

    /** Opens the move sheet for a pack and checks which rooms it can be moved into. */
    public fun onMoveRequested(packId: String) {
        // The previous result and room list are reset, so the sheet never shows another pack's
        // targets.
        moveTargetId = packId
        moveResult = null
        moveRooms = emptyList()
        moveRoomsLoading = true
        render()
        // Only rooms that allow placing the pack qualify as targets.
        scope.launch {
            // Rooms are checked one at a time against the room list as it stood when the sheet
            // opened.
            moveRooms = allRooms.filter { stickerPackRepository.packPlacementAllowed(it.roomId) }
            moveRoomsLoading = false
            render()
        }
    }

    public fun onMoveDismissed() {
        moveTargetId = null
        render()
    }

    /** Moves one of the installed packs back into the sticker depot. */
    public fun onBackToDepot(packId: String) {
        val pack = installedPacks.find { it.id == packId } ?: return
        scope.launch {
            busy = true
            render()
            // Any failure reading the depot collapses into the fixed message. No move is attempted
            // then.
            val depot = stickerPackRepository.stickerDepot().getOrNull()
            if (depot == null) {
                failure = "Der Sticker-Vorrat konnte nicht gelesen werden"
                busy = false
                render()
            } else {
                moveInto(pack, depot, PackShareText.backHomeMessage(pack.label))
            }
        }
    }

    /** Retires the pack left behind by a move that came apart. */
    public fun onLeftOverCleared() {
        val packId = leftOverPackId ?: return
        // The id is cleared before the write, so a second tap returns early instead of retiring
        // twice.
        leftOverPackId = null
        scope.launch {
            busy = true
            render()
            stickerPackRepository.retirePack(packId).onFailure { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
            busy = false
            rereadAfterWrite()
        }
    }

    public fun onMoveRoomChosen(roomId: String) {
        val pack = installedPacks.find { it.id == moveTargetId } ?: return
        // If the room is not in the list, its id stands in as the name in the message.
        val name = allRooms.find { it.roomId == roomId }?.name ?: roomId
        moveTargetId = null
        scope.launch { moveInto(pack, roomId, PackShareText.movedMessage(pack.label, name)) }
    }

    /**
     * The whole move: the write itself, reading the folder back, and — should the move come
     * apart — remembering the pack that was left behind.
     */
    private suspend fun moveInto(pack: StickerPack, targetRoomId: String, success: String) {
        busy = true
        render()
        stickerPackRepository.movePack(pack.id, targetRoomId)
            .onSuccess { outcome ->
                when (outcome) {
                    is PackMove.Moved -> moveResult = success
                    // A copy stayed behind; remember it so it can be cleared.
                    is PackMove.LeftBehind -> {
                        // moveResult stays null here. The outcome is reported through `failure`,
                        // and the left-behind pack waits for [onLeftOverCleared].
                        failure = outcome.reason
                        leftOverPackId = outcome.leftOverPackId
                    }
                }
            }
            .onFailure { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
        busy = false
        rereadAfterWrite()
    }

    /**
     * "I'm done with this pack" — own ones are retired, foreign ones are disabled. Asks for
     * confirmation first.
     */
    public fun onUninstallRequested(packId: String) {
        uninstallTargetId = packId
        render()
    }

    public fun onUninstallDismissed() {
        uninstallTargetId = null
        render()
    }

    public fun onUninstallConfirmed() {
        val pack = installedPacks.find { it.id == uninstallTargetId } ?: return
        uninstallTargetId = null
        scope.launch {
            busy = true
            render()
            if (ours(pack)) {
                stickerPackRepository.retirePack(pack.id)
                    .onFailure { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
            } else {
                stickerPackRepository.setRoomPackEnabled(pack.id, false)
                    .onFailure { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
            }
            busy = false
            rereadAfterWrite()
        }
    }

    /**
     * Both flags are raised before the reads start, so the empty text cannot show mid-read. The
     * surrounding `coroutineScope` waits for both reads. Cancelling this read also cancels the
     * discoveries child.
     */
    private suspend fun reload() {
        discoveriesLoading = true
        render()
        // The rooms' offers are read alongside the installed packs.
        coroutineScope {
            launch { readDiscoveries() }
            readInstalled()
        }
    }

    private suspend fun readInstalled() {
        stickerPackRepository.imagePacks()
            .onSuccess { fetched ->
                // A tombstone drops out once the server no longer carries the sticker — the
                // next read is authoritative, and anything still there still needs hiding.
                deletedStickers = deletedStickers.filter { mark -> fetched.packs.any { pack -> pack.stickers.any { tombstone(it) == mark } } }.toSet()
                installedPacks = withoutDeleted(fetched.packs)
                unreadablePacks = fetched.unreadable
            }
            .onFailure { failure = it.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden" }
        // This is cleared on failure too. The empty text is still held back then, because
        // `failure` is non-null.
        loading = false
        render()
    }

    /** Reads the packs offered by rooms; a failed read keeps the last offers and reports nothing. */
    private suspend fun readDiscoveries() {
        stickerPackRepository.roomImagePacks()
            .onSuccess { fetched ->
                offers = fetched.offers
                unreadableRooms = fetched.unreadableRooms
            }
        // This is cleared whether or not the read succeeded, so a failed discovery read ends the
        // spinner with the previous offers kept.
        discoveriesLoading = false
        render()
    }

    /**
     * Applies the local deletions after a server read: the fetched folders mirror what
     * the room holds, not what [deletedStickers] knows — so the guard that makes a
     * deleted sticker stay off the shelf lives here, once, for every read.
     */
    private fun withoutDeleted(packs: List<StickerPack>): List<StickerPack> = packs.map { pack -> pack.copy(stickers = pack.stickers.filter { tombstone(it) !in deletedStickers }) }

    /**
     * The mxc URI is part of the mark on purpose. A later sticker that reuses key `k` with a
     * different upload is a different mark and is not hidden.
     */
    private fun tombstone(sticker: Sticker): String = "${sticker.key}|${sticker.source.mxcUri}"

    /**
     * This must build the same `key|mxcUri` string as the [Sticker] overload, or a deletion made
     * from one form would never match the other.
     */
    private fun tombstone(sticker: ShelfSticker): String = "${sticker.key}|${sticker.mxcUri}"

    private fun opened(stickerKey: String): OpenedSticker? {
        // Installed packs are searched first. A key present both there and in an offer resolves to
        // the installed copy, with its own `ours` check.
        installedPacks.firstNotNullOfOrNull { pack ->
            pack.stickers.find { it.key == stickerKey }?.let { OpenedSticker(shelfSticker(pack, it), pack.label, ours(pack)) }
        }?.let { return it }
        return offers.firstNotNullOfOrNull { offer ->
            offer.pack.stickers.find { it.key == stickerKey }?.let { OpenedSticker(shelfSticker(offer.pack, it), offer.pack.label, false) }
        }
    }

    private fun sortedInstalled(): List<StickerPack> = PackOrderRules.sort(installedPacks, order)

    /** Whether this pack belongs to the account or was minted here. */
    private fun ours(pack: StickerPack): Boolean = pack.origin == PackOrigin.Account || mintedHere(pack)

    /** Whether the pack's state key marks it as minted here. */
    private fun mintedHere(pack: StickerPack): Boolean = RoomPackRef.of(pack.id)?.let { PackStateKey.mintedHere(it.stateKey) } == true

    /** A pack minted here that doesn't already sit in the depot. */
    private fun canGoBackToDepot(pack: StickerPack): Boolean {
        val ref = RoomPackRef.of(pack.id) ?: return false
        // When depotRoomId is null, every pack minted here counts as able to go back.
        return mintedHere(pack) && ref.roomId != depotRoomId
    }

    private fun render() {
        val sorted = sortedInstalled()
        // Example: with 3 packs lastIndex is 2. Index 0 cannot move up and index 2 cannot move
        // down.
        val entries = sorted.mapIndexed { idx, pack -> entry(pack, idx, sorted.lastIndex, installed = true) }
        // A room can keep offering a pack we have installed. That pack is shown once, from the
        // installed list above. Only offers for packs NOT yet installed appear here, under the
        // room that carries them.
        val installedIds = sorted.map { it.id }.toSet()
        // Offers get index 0 and lastIndex 0, so neither move arrow is enabled for them.
        val discoveries = offers
            .filter { it.pack.id !in installedIds }
            .groupBy { it.roomId }
            .map { (_, roomOffers) -> ShelfSection(roomOffers.first().roomName, roomOffers.map { entry(it.pack, 0, 0, installed = false) }) }
        val opened = openedStickerKey?.let(::opened)
        val deleteTarget = deleteTargetKey?.let(::opened)
        // Only installed entries are searched. If the pack left the shelf, the target renders as
        // null.
        val uninstallTarget = entries.find { it.packId == uninstallTargetId }
        val moveTarget = entries.find { it.packId == moveTargetId }
        // "Noch kein Pack" only once everything has read as truly empty — not while any read is
        // in flight or has failed.
        val empty = if (!(loading || discoveriesLoading) && entries.isEmpty() && discoveries.isEmpty() && failure == null) {
            "Noch kein Pack — mach den ersten Sticker"
        } else {
            null
        }
        states.value = StickerShelfUiState(
            loading = loading,
            discoveriesLoading = discoveriesLoading,
            busy = busy,
            installed = entries,
            discoveries = discoveries,
            openedSticker = opened,
            deleteTarget = deleteTarget,
            uninstallTarget = uninstallTarget,
            moveTarget = moveTarget,
            moveRooms = moveRooms,
            moveRoomsLoading = moveRoomsLoading,
            moveResult = moveResult,
            leftOverPackId = leftOverPackId,
            emptyMessage = empty,
            failure = failure,
            canRetry = failure != null,
            unreadablePacks = unreadablePacks,
            unreadableRooms = unreadableRooms,
        )
    }

    private fun shelfSticker(pack: StickerPack, sticker: Sticker): ShelfSticker = ShelfSticker(
        key = sticker.key,
        packId = pack.id,
        shortcode = sticker.shortcode,
        mxcUri = sticker.source.mxcUri,
        sourceJson = sticker.source.sourceJson,
        mimeType = sticker.mimeType,
        sizeBytes = sticker.sizeBytes,
        hidden = sticker.key in hidden,
    )

    /**
     * inDepot needs depotRoomId to be non-null. Otherwise a pack id with no room ref (null
     * roomId) would match an unknown depot. `canDeleteStickers` is only true for installed entries, never for
     * offers.
     */
    private fun entry(pack: StickerPack, index: Int, lastIndex: Int, installed: Boolean): ShelfEntry = ShelfEntry(
        packId = pack.id,
        name = pack.name?.takeIf { it.isNotBlank() },
        label = pack.label,
        nameNote = if (!pack.hasName) "Dieses Pack hat keinen Namen" else null,
        coverUrl = pack.avatarUrl,
        stickerCount = pack.stickers.size,
        sizeBytes = pack.sizeBytes,
        mayBeAnimated = pack.mayBeAnimated,
        meta = ShelfTexts.meta(pack.stickers.size, pack.sizeBytes, pack.mayBeAnimated),
        origin = pack.origin,
        roomId = RoomPackRef.of(pack.id)?.roomId,
        inDepot = RoomPackRef.of(pack.id)?.roomId == depotRoomId && depotRoomId != null,
        canGoBackToDepot = canGoBackToDepot(pack),
        hiddenCount = PackOrderRules.hiddenCount(pack, hidden),
        canMoveUp = index > 0,
        canMoveDown = index < lastIndex,
        stickers = pack.stickers.map { shelfSticker(pack, it) },
        canDeleteStickers = installed && ours(pack),
    )
}
