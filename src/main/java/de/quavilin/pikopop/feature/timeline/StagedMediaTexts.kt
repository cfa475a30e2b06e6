package de.quavilin.pikopop.feature.timeline

/** Titles of the overlay that sends whatever is on the tray. */
object StagedMediaTexts {

    /** "Bild an …", "4 Bilder an …", "Video an …". */
    fun title(images: Int, videos: Int, room: String): String {
        // When both counts are zero, the first branch gives "0 Bilder".
        val kinds = when {
            videos == 0 -> if (images == 1) "Bild" else "$images Bilder"
            images == 0 -> if (videos == 1) "Video" else "$videos Videos"
            else -> "${PickedMedia.counted(images, "Bild", "Bilder")} und " +
                PickedMedia.counted(videos, "Video", "Videos")
        }
        // Only a leading letter is uppercased; a leading digit stays as it is.
        return "${kinds.replaceFirstChar { it.uppercase() }} an $room senden?"
    }
}
