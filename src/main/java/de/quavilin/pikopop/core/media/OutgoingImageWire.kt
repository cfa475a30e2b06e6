package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingImageThumbnail
import java.io.File

/**
 * Puts a staged image into the shape it is sent in: its bytes under the
 * wire name, and, when veiled, a thumbnail beside them.
 */
object OutgoingImageWire {

    /**
     * The renamed and, if veiled, thumbnailed image, or a failure when it
     * cannot be made ready.
     */
    fun prepare(
        image: OutgoingImage,
        nowMillis: () -> Long = { System.currentTimeMillis() },
        thumbnail: (OutgoingImage) -> OutgoingImageThumbnail? = VeilThumbnail::of,
    ): Result<OutgoingImage> = runCatching {
        // Renaming comes first, so the thumbnail is built from the image under its wire name. Any
        // failed check inside becomes a failed Result.
        val renamed = underItsWireName(image, nowMillis)
        // A veiled image must not be sent without its veiled thumbnail.
        if (!renamed.veiled) renamed
        else renamed.copy(
            thumbnail = checkNotNull(thumbnail(renamed)) { VEIL_FAILED },
        )
    }

    /**
     * Renames the image file to its wire name unless its stem already
     * matches, and returns the image pointing at the result.
     */
    private fun underItsWireName(image: OutgoingImage, nowMillis: () -> Long): OutgoingImage {
        val file = File(image.filePath)
        // A missing or zero-length file fails here, before any rename is tried.
        check(file.isFile && file.length() > 0) { PICTURE_GONE }
        val stem = if (image.veiled) OutgoingMediaNaming.VEILED_STEM else OutgoingMediaNaming.IMAGE_STEM
        // A file whose stem already matches keeps its path, so preparing "5-bild.jpg" again does
        // not rename it.
        if (OutgoingMediaNaming.stemOf(file.name) == stem) return image.copy(fileName = file.name)

        val wired = File(file.parentFile, OutgoingMediaNaming.wireNameFor(image.mimeType, stem, nowMillis()))
        // renameTo reports failure by returning false, not by throwing. The check turns that into
        // a failure.
        check(file.renameTo(wired)) { RENAME_FAILED }
        return image.copy(filePath = wired.absolutePath, fileName = wired.name)
    }
}

private const val PICTURE_GONE = "Das Bild ist nicht mehr da"

private const val RENAME_FAILED = "Das Bild konnte nicht zum Senden umbenannt werden"

private const val VEIL_FAILED = "Das unscharfe Vorschaubild konnte nicht erzeugt werden"
