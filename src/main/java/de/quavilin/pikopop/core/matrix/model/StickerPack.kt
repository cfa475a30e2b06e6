package de.quavilin.pikopop.core.matrix.model

/** A logical sticker pack. */
data class StickerPack(
    val id: String,
    val name: String?,
    val stickers: List<Sticker>,
    /**
     * An image to use as the pack's thumbnail, when the pack defines one.
     */
    val avatarUrl: String? = null,
    /** Where the pack came from. */
    val origin: PackOrigin = PackOrigin.Account,
) {
    /** Display label for the pack; falls back to the raw id when [name] is blank. */
    val label: String get() = name?.takeIf { it.isNotBlank() } ?: id

    /** Whether [name] is a real, non-blank name (not just the id). */
    val hasName: Boolean get() = !name.isNullOrBlank()

    /**
     * Total bytes across all stickers when every sticker reports a size, else
     * null.
     */
    val sizeBytes: Long?
        get() {
            // Missing sizes are dropped here, so fewer entries than stickers means a size is
            // missing.
            val known = stickers.mapNotNull { it.sizeBytes }
            // An empty pack gives 0, not null. Sizes 10, 20 and null give null; 10 and 20 give 30.
            return if (known.size == stickers.size) known.sum() else null
        }

    /**
     * Whether any sticker *might* animate, judged only from its mime type.
     * Stickers without a mime type count as not animated.
     */
    val mayBeAnimated: Boolean
        get() = stickers.any { it.mimeType in ANIMATABLE_MIME_TYPES }
}
