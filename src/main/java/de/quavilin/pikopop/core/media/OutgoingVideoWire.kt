package de.quavilin.pikopop.core.media

import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVideoPoster
import java.io.File

/**
 * A video's recording made ready for the wire.
 */
object OutgoingVideoWire {
    /**
     * Shapes the recording of [video] for the wire, under its own name.
     *
     * The recording is renamed to what [OutgoingMediaNaming.wireNameFor]
     * says it is. A veiled video gets its poster replaced by the one
     * [poster] makes of it.
     */
    fun prepare(
        video: OutgoingVideo,
        nowMillis: () -> Long = System::currentTimeMillis,
        poster: (OutgoingVideoPoster) -> OutgoingVideoPoster? = VeilThumbnail::posterOf,
    ): Result<OutgoingVideo> =
        runCatching {
            val recording = File(video.filePath)
            // A missing or empty recording fails before any poster is made or any file renamed.
            check(recording.isFile && recording.length() > 0) { RECORDING_GONE }

            // Only veiled videos get a new poster; the others keep theirs untouched.
            val original = video.poster.takeIf { video.veiled }
            val veiledPoster =
                original?.let {
                    // A null poster fails the whole send rather than letting the unveiled poster
                    // go out.
                    checkNotNull(poster(it)) { VEIL_FAILED }
                }
            // Renaming comes after veiling, so a failed rename can delete the new poster.
            val named = underItsWireName(video, recording, nowMillis, veiledPoster)

            if (original != null && veiledPoster != null) {
                // The old poster file is deleted only if the veil wrote a new file; deleting a
                // shared path would lose the veiled one.
                if (veiledPoster.filePath != original.filePath) File(original.filePath).delete()
                named.copy(poster = veiledPoster)
            } else {
                named
            }
        }

    /** Renames the recording to what [OutgoingMediaNaming.wireNameFor] says it is now. */
    private fun underItsWireName(
        video: OutgoingVideo,
        recording: File,
        nowMillis: () -> Long,
        veiledPoster: OutgoingVideoPoster?,
    ): OutgoingVideo {
        val kind = if (video.veiled) "unscharf" else "video"
        // Already named for its kind: no rename, and nowMillis is not called.
        if (OutgoingMediaNaming.stemOf(recording.name) == kind) {
            return video.copy(fileName = recording.name)
        }

        val wireName = OutgoingMediaNaming.wireNameFor(video.mimeType, kind, nowMillis())
        val renamed = File(recording.parentFile, wireName)
        return if (recording.renameTo(renamed)) {
            video.copy(filePath = renamed.absolutePath, fileName = renamed.name)
        } else {
            // Drops the freshly made veiled poster so a failed prepare leaves no extra file
            // behind.
            veiledPoster?.takeIf { it.filePath != video.poster?.filePath }?.let { File(it.filePath).delete() }
            error(RENAME_FAILED)
        }
    }
}

/**
 * These texts become the messages of the failures prepare returns.
 */
private const val RECORDING_GONE = "Das Video ist nicht mehr da"

private const val VEIL_FAILED = "Das unscharfe Standbild konnte nicht erzeugt werden"

private const val RENAME_FAILED = "Das Video konnte nicht zum Senden umbenannt werden"
