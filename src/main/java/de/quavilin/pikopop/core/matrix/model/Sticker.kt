package de.quavilin.pikopop.core.matrix.model

/**
 * A single sticker of a pack. [packId] makes [key] distinct across packs.
 * [width]/[height] carry the intrinsic pixel dimensions when known.
 */
data class Sticker(
    val packId: String,
    val shortcode: String,
    val body: String,
    val source: MediaRef,
    val width: Int? = null,
    val height: Int? = null,
    val mimeType: String? = null,
    val sizeBytes: Long? = null,
) {
    /** Identity across packs, built from [packId] and [shortcode]. */
    val key: String get() = "$packId|$shortcode"

    /** The shortcode in marker form, e.g. `:shortcode:`. */
    val label: String get() = ":$shortcode:"
}
