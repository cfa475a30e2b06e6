package de.quavilin.pikopop.core.media

import android.content.ContentResolver
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVideoPoster
import java.io.File
import java.io.FileOutputStream

/**
 * Stages a video from the picker or the camera: copied into the app's own
 * storage where needed, checked, probed and given a poster.
 */
object OutgoingVideoFactory {

    /**
     * Any require, error or I/O exception below ends as a failed Result.
     */
    fun stage(resolver: ContentResolver, source: Uri, cacheDirectory: File): Result<OutgoingVideo> = runCatching {
        val mime = OutgoingVideoRules.declaredMimeType(resolver.getType(source))
        val fileName = OutgoingMediaNaming.fileNameFor(mime, OutgoingMediaNaming.VIDEO_STEM)

        // The millisecond prefix gives each staging its own file, in the "digits-stem.ext" form
        // that stemOf reads.
        val wired = File(outgoingDirectory(cacheDirectory), "${System.currentTimeMillis()}-$fileName")
        // openInputStream may return null; that is reported as unreadable.
        requireNotNull(resolver.openInputStream(source)) { VIDEO_UNREADABLE }.use { input ->
            wired.outputStream().use { output -> input.copyTo(output) }
        }
        require(wired.length() > 0) { VIDEO_UNREADABLE }

        // Containers the scrubber cannot handle are dropped and refused.
        when (val outcome = MediaScrub.isoMedia(wired)) {
            is ScrubOutcome.Unsupported -> {
                // The copy is deleted before failing so a refused container does not stay in the
                // outgoing directory.
                wired.delete()
                error(outcome.reason)
            }
            else -> {}
        }

        wired.probed(fileName, mime)
    }

    /** A fresh path in the outgoing directory for the camera to record into. */
    fun stagedFile(cacheDirectory: File): File =
        File(outgoingDirectory(cacheDirectory), "${System.currentTimeMillis()}-kamera.mp4")

    /**
     * This probes a file already in place; it neither copies nor runs the scrub check.
     */
    fun described(file: File, fileName: String, mimeType: String): OutgoingVideo =
        file.probed(fileName, mimeType)

    /**
     * Delete results are ignored, so files that are already gone are not an error.
     */
    fun discard(video: OutgoingVideo) {
        File(video.filePath).delete()
        video.poster?.let { File(it.filePath).delete() }
    }

    /**
     * A video the camera just recorded, described where it landed. The
     * container's brand decides the mime type and the name.
     */
    fun fromCapture(captured: File): Result<OutgoingVideo> = runCatching {
        // An empty or missing recording is removed and reported.
        if (!captured.isFile || captured.length() <= 0) {
            // This also removes a zero-length file left by the recording.
            captured.delete()
            error("Es wurde kein Video aufgenommen")
        }

        when (val outcome = MediaScrub.isoMedia(captured)) {
            is ScrubOutcome.Unsupported -> {
                captured.delete()
                error(outcome.reason)
            }
            else -> {}
        }

        // The mime comes from the container's brand, and the file name's extension follows from
        // that mime.
        val mime = OutgoingVideoRules.mimeTypeForBrand(MediaScrub.isoMediaBrand(captured))
        captured.probed(OutgoingMediaNaming.fileNameFor(mime, OutgoingMediaNaming.VIDEO_STEM), mime)
    }
}

/**
 * Time zero, in microseconds, selects the first frame.
 */
private const val FIRST_FRAME_MICROS = 0L

/**
 * JPEG quality on the 0 to 100 scale of Bitmap.compress.
 */
private const val POSTER_QUALITY = 80

private const val VIDEO_UNREADABLE = "Das Video konnte nicht gelesen werden"

/** Reads size, rotation and duration of the video and takes its poster. */
internal fun File.probed(fileName: String, mimeType: String): OutgoingVideo {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(absolutePath)
        // When upright returns null, width and height stay null.
        val size = OutgoingVideoRules.upright(
            retriever.intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
            retriever.intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT),
            retriever.intOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION),
        )
        return OutgoingVideo(
            absolutePath,
            fileName,
            mimeType,
            size?.width,
            size?.height,
            length(),
            retriever.longOf(MediaMetadataRetriever.METADATA_KEY_DURATION),
            retriever.posterBeside(this),
        )
    } finally {
        // A failing release cannot replace the returned video or the exception already thrown.
        runCatching { retriever.release() }
    }
}

/** Writes the first frame as a JPEG beside the video, or returns null when that fails. */
private fun MediaMetadataRetriever.posterBeside(video: File): OutgoingVideoPoster? {
    // Without a frame there is no poster, but the video is still described.
    val frame = runCatching { getFrameAtTime(FIRST_FRAME_MICROS) }.getOrNull() ?: return null
    // The size is read now because the bitmap is recycled below.
    val width = frame.width
    val height = frame.height
    // "5-video.mp4" gets the poster "5-video-standbild.jpg".
    val poster = File(video.parentFile, "${video.nameWithoutExtension}-${OutgoingMediaNaming.POSTER_NAME}")
    val written = try {
        runCatching {
            // A false return from compress and a thrown error both count as not written.
            FileOutputStream(poster).use { frame.compress(Bitmap.CompressFormat.JPEG, POSTER_QUALITY, it) }
        }.getOrDefault(false)
    } finally {
        frame.recycle()
    }
    // An empty or failed poster is deleted, not returned.
    if (written && width > 0 && height > 0 && poster.length() > 0) {
        return OutgoingVideoPoster(
            poster.absolutePath,
            OutgoingMediaNaming.POSTER_NAME,
            OutgoingMediaKind.Image.defaultMimeType,
            width,
            height,
            poster.length(),
        )
    }
    poster.delete()
    return null
}

/**
 * Missing or non-numeric metadata becomes null.
 */
private fun MediaMetadataRetriever.intOf(key: Int): Int? = extractMetadata(key)?.toIntOrNull()

/**
 * A zero or negative duration counts as unknown.
 */
private fun MediaMetadataRetriever.longOf(key: Int): Long? =
    extractMetadata(key)?.toLongOrNull()?.takeIf { it > 0 }
