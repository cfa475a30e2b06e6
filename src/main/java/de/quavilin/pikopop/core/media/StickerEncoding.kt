package de.quavilin.pikopop.core.media

/**
 * The size-control ladder: the encoder qualities, highest first. An animated source keeps
 * only its first frame (see [ANIMATION_DROPPED]).
 */
object StickerEncoding {
    /**
     * Keep this in descending order, because the ladder is read highest first. It runs from 92
     * down to 50.
     */
    val QUALITY_LADDER: List<Int> = listOf(92, 85, 78, 70, 60, 50)

    /** The wording when an animation's first frame becomes the sticker. */
    const val ANIMATION_DROPPED: String = "Der Sticker wird das erste Bild der Animation"

    /** The format choice for the device's platform. */
    fun formatFor(sdkInt: Int): ChosenEncoding =
        ChosenEncoding(choice = WebpFormat.choiceFor(sdkInt), mimeType = "image/webp")
}
