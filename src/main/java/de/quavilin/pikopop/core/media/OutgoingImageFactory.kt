package de.quavilin.pikopop.core.media

import android.content.ContentResolver
import android.net.Uri
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import java.io.File

/**
 * Copies a picked image into the outgoing staging directory.
 *
 * A camera capture or a photo-picker pick has to be materialised
 * somewhere the app may read it after the picker's URI grant has
 * lapsed.
 */
object OutgoingImageFactory {

    /**
     * Copies [source] (a picked content URI) to a file under
     * [cacheDirectory] and describes it.
     */
    fun stage(
        resolver: ContentResolver,
        source: Uri,
        cacheDirectory: File,
    ): Result<OutgoingImage> = runCatching {
        val mimeType =
            OutgoingMediaNaming.mimeTypeFor(resolver.getType(source), OutgoingMediaKind.Image)
        val staged = File(
            outgoingDirectory(cacheDirectory),
            "${System.currentTimeMillis()}-${OutgoingMediaNaming.fileNameFor(mimeType, "bild")}",
        )
        requireNotNull(resolver.openInputStream(source)) { "Die Datei konnte nicht gelesen werden" }
            .use { input -> staged.outputStream().use { output -> input.copyTo(output) } }
        Result.success(staged.described(mimeTypeAfter(staged, MediaScrub.image(staged), mimeType)))
    }.getOrElse { Result.failure(it) }

    /** The file a camera capture is written to, inside the staging directory. */
    fun stagedFile(cacheDirectory: File): File = File(
        outgoingDirectory(cacheDirectory),
        "${System.currentTimeMillis()}-kamera.jpg",
    )

    /** Scrubs [captured] in place and describes it. */
    fun fromCapture(captured: File): Result<OutgoingImage> = runCatching {
        require(captured.isFile && captured.length() > 0) { "Es wurde kein Foto aufgenommen" }
        val declared = OutgoingMediaKind.Image.defaultMimeType
        Result.success(captured.described(mimeTypeAfter(captured, MediaScrub.image(captured), declared)))
    }.getOrElse { Result.failure(it) }
}
