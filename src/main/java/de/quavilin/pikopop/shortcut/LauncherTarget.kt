package de.quavilin.pikopop.shortcut

/** ランチャーシェルフの2目的地。 */
enum class LauncherTarget { StickerShelf, StickerWorkshop }
