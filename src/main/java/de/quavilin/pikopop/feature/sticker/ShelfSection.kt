package de.quavilin.pikopop.feature.sticker

/** Ein Spaltkopf des Regals — Beschriftung und Packs, die darunter gehören. */
data class ShelfSection(
    val title: String,
    val entries: List<ShelfEntry>,
)
