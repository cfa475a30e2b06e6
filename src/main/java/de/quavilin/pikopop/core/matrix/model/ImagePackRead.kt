package de.quavilin.pikopop.core.matrix.model

/**
 * The outcome of reading image packs: the packs that could be read in [packs], and identifiers of those
 * that could not in [unreadable].
 */
data class ImagePackRead(val packs: List<StickerPack>, val unreadable: List<String>)
