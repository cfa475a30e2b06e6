package de.quavilin.pikopop.feature.sticker

/** A sticker tab. */
data class StickerTab(
    val key: String,
    val label: String,
    val kind: StickerTabKind,
)
