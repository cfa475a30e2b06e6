package de.quavilin.pikopop.feature.sticker

/**
 * Sticker shelf event handlers.
 */
data class StickerShelfCallbacks(
    val onRetry: () -> Unit,
    val onErrorAcknowledged: () -> Unit,
    val onStickerOpened: (String) -> Unit,
    val onStickerClosed: () -> Unit,
    val onStickerHiddenToggled: (String) -> Unit,
    val onStickerDeleteRequested: () -> Unit,
    val onStickerDeleteDismissed: () -> Unit,
    val onStickerDeleteConfirmed: () -> Unit,
    val onMove: (String, Int) -> Unit,
    val onInstall: (String) -> Unit,
    val onMoveRequested: (String) -> Unit,
    val onMoveDismissed: () -> Unit,
    val onMoveRoomChosen: (String) -> Unit,
    val onBackToDepot: (String) -> Unit,
    val onLeftOverCleared: () -> Unit,
    val onUninstallRequested: (String) -> Unit,
    val onUninstallDismissed: () -> Unit,
    val onUninstallConfirmed: () -> Unit,
    val onNewSticker: () -> Unit,
    val onImportPack: () -> Unit,
)
