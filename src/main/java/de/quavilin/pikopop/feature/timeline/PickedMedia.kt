package de.quavilin.pikopop.feature.timeline

/** Turns what a picker returned into the words the composer is allowed to show. */
object PickedMedia {
    /** How much the picker may hand over at once. */
    const val MAX_AT_ONCE = 10

    /**
     * Reads the kind off the declared type when there is one. The brand is consulted
     * only when it is not.
     */
    fun kindOf(mimeType: String?, isoMediaBrand: () -> String?): PickedMediaKind {
        // A null type becomes empty and falls through to the brand. Lowercasing lets "Video/MP4"
        // match.
        val type = mimeType.orEmpty().lowercase()
        return when {
            type.startsWith("video/") -> PickedMediaKind.Video
            type.startsWith("image/") -> PickedMediaKind.Image
            else -> kindOfBrand(isoMediaBrand())
        }
    }

    /** ISO-BMFF major brands of still images (HEIF, AVIF); any other brand is a video. */
    private val stillImageBrands = setOf("heic", "heix", "heim", "heis", "mif1", "avif")

    private fun kindOfBrand(brand: String?): PickedMediaKind =
        when {
            // A missing or blank brand counts as an image, not a video.
            brand.isNullOrBlank() -> PickedMediaKind.Image // no brand: treated as an image
            brand.lowercase() in stillImageBrands -> PickedMediaKind.Image
            else -> PickedMediaKind.Video
        }

    /** Names what could not be prepared, e.g. "Ein Bild und 2 Videos konnten nicht vorbereitet werden". */
    fun notPrepared(images: Int, videos: Int): String {
        // Zero counts are dropped. For images=1 and videos=2 the parts are "ein Bild" and "2
        // Videos".
        val parts = listOfNotNull(
            counted(images, "Bild", "Bilder").takeIf { images > 0 },
            counted(videos, "Video", "Videos").takeIf { videos > 0 },
        )
        // The singular verb is used only when exactly one item failed in total.
        val verb = if (images + videos == 1) "konnte" else "konnten"
        return "${parts.joinToString(" und ").replaceFirstChar { it.uppercase() }} $verb nicht vorbereitet werden"
    }

    /** The reason behind every video the estimate refused, folded for one line. */
    fun refusalOf(refusals: List<String>): String? = when (refusals.size) {
        0 -> null
        1 -> refusals.single()
        else -> "${refusals.size} Videos sind zu groß für den Server"
    }

    /**
     * A count of 1 reads "ein Bild", and any other count keeps its digits, e.g. "3 Bilder".
     */
    internal fun counted(count: Int, singular: String, plural: String) =
        if (count == 1) "ein $singular" else "$count $plural"
}
