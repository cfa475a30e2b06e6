package de.quavilin.pikopop.feature.sticker

/** State of the sticker dialog's Shelf page — the installed packs and the discover sections. */
data class StickerShelfUiState(
    val loading: Boolean = true,
    val discoveriesLoading: Boolean = true,
    val busy: Boolean = false,
    val installed: List<ShelfEntry> = emptyList(),
    val discoveries: List<ShelfSection> = emptyList(),
    // A sticker the user opened to toggle hidden or delete.
    val openedSticker: OpenedSticker? = null,
    // Sticker whose delete confirmation is open.
    val deleteTarget: OpenedSticker? = null,
    // Installed pack whose uninstall confirmation is open.
    val uninstallTarget: ShelfEntry? = null,
    // Installed pack whose "move to room" picker is open.
    val moveTarget: ShelfEntry? = null,
    val moveRooms: List<ShareRoom> = emptyList(),
    val moveRoomsLoading: Boolean = false,
    val moveResult: String? = null,
    val leftOverPackId: String? = null,
    val emptyMessage: String? = null,
    val failure: String? = null,
    val canRetry: Boolean = false,
    val unreadablePacks: List<String> = emptyList(),
    val unreadableRooms: List<String> = emptyList(),
)
