package de.quavilin.pikopop.feature.timeline

/**
 * Keys that give a staged thumbnail a separate identity for its veiled and its sharp form, so a
 * bitmap decoded at eight pixels is never reused for the sharp image.
 */
object StagedThumbnailKey {

    /** Extra key name for staged thumbnails. */
    const val EXTRA = "staged-thumbnail"

    /**
     * of(true, 512) gives "unscharf-8" and of(false, 512) gives "scharf-512", so all veiled keys
     * are the same, whatever the edge.
     */
    fun of(veiled: Boolean, edge: Int): String =
        (if (veiled) "unscharf" else "scharf") + "-" + decodeEdge(veiled, edge)

    /**
     * The edge the image decodes at. A veiled image never shows more than eight pixels, so it is
     * decoded at eight regardless of the requested edge.
     */
    fun decodeEdge(veiled: Boolean, edge: Int): Int = if (veiled) 8 else edge
}
