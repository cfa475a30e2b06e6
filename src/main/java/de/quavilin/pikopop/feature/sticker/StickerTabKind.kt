package de.quavilin.pikopop.feature.sticker

/** The kind of a sticker tab. */
enum class StickerTabKind { Recents, Favorites, Pack }
