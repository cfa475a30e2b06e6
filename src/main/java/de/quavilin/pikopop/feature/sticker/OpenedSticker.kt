package de.quavilin.pikopop.feature.sticker

/** Der geöffnete Sticker mit dem Namen seines Packs. */
data class OpenedSticker(
    val sticker: ShelfSticker,
    val packLabel: String,
    val canDelete: Boolean,
)
