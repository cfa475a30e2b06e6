package de.quavilin.pikopop.feature.timeline

/** One block of the grid: all media of one month, newest first. */
data class MediaGallerySection(
    val label: String,
    val tiles: List<MediaGalleryTile>,
) {
    /** Key of the month header. */
    val key: String get() = "monat-$label"
}
