/*
 * Saves photos, videos and other files either into the device's shared media collections or to a
 * caller-chosen content URI, with all I/O on the injected dispatcher. On Android 10 and later,
 * saveToGallery inserts a pending MediaStore row, picking the collection and folder by media type,
 * streams the content into it, then releases the row. Below Android 10, needsDestination is true
 * and callers use writeTo with a destination instead. Both paths write through writeInto.
 */
package de.quavilin.pikopop.core.media

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Schreibt in den MediaStore des Geräts (ab Android 10); auf älteren Versionen braucht es ein
 * gewähltes Ziel. Scheitert das Schreiben, wird der angelegte Eintrag wieder weggeräumt.
 */
class MediaStoreSaver(
    private val context: Context,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : MediaSaver {

    /**
     * True below Android 10 (Q), where the gallery path is refused and a destination URI has to be
     * chosen for writeTo.
     */
    override val needsDestination: Boolean
        get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q

    override suspend fun saveToGallery(media: SavedMedia): Result<String> = withContext(ioDispatcher) {
        // Checked again here so a caller that ignores needsDestination gets a failed Result before
        // any MediaStore insert is attempted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return@withContext Result.failure(IllegalStateException("Die Datei konnte nicht gespeichert werden"))
        }
        runCatching { insertIntoAlbum(media) }
    }

    override suspend fun writeTo(destination: String, media: SavedMedia): Result<Unit> =
        withContext(ioDispatcher) {
            runCatching {
                val uri = Uri.parse(destination)
                val output = context.contentResolver.openOutputStream(uri)
                    ?: throw IllegalStateException("Die Datei konnte nicht gespeichert werden")
                // use closes the stream even if writeInto throws, and runCatching turns that error
                // into a failed Result.
                output.use { writeInto(media, it) }
            }
        }

    /**
     * Ein neuer Album-Eintrag bleibt bis zum Freigeben ausstehend (is_pending). Scheitert das
     * Schreiben, wird der Eintrag wieder gelöscht.
     */
    private fun insertIntoAlbum(media: SavedMedia): String {
        val resolver = context.contentResolver
        val details = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, media.fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, media.mimeType)
            put(MediaStore.MediaColumns.RELATIVE_PATH, album(media))
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val uri = resolver.insert(collection(media), details)
            ?: throw IllegalStateException("Die Datei konnte nicht gespeichert werden")

        runCatching {
            // A null stream skips use and reaches the elvis throw, so the pending row is deleted
            // in that case too.
            resolver.openOutputStream(uri)?.use { writeInto(media, it) }
                ?: throw IllegalStateException("Die Datei konnte nicht gespeichert werden")
        }.onFailure {
            resolver.delete(uri, null, null)
            // Rethrowing after the delete lets saveToGallery's runCatching report the original
            // error.
            throw it
        }

        // Only reached after a complete write, so the entry leaves the pending state with its full
        // content.
        val released = ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }
        resolver.update(uri, released, null, null)
        return uri.toString()
    }

    /**
     * Photos go to Images, videos to Video and any other file to Downloads, all on the primary
     * external volume.
     */
    private fun collection(media: SavedMedia): Uri = when (media) {
        is SavedPhoto -> MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        is SavedVideo -> MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        is SavedFile -> MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    }

    /**
     * Photo folders come from the room album; videos and files use fixed subfolders under Movies
     * and Downloads.
     */
    private fun album(media: SavedMedia): String = when (media) {
        is SavedPhoto -> SavedMediaAlbum.picturesFolder(media.roomAlbum)
        is SavedVideo -> "${Environment.DIRECTORY_MOVIES}/Piko Pop"
        is SavedFile -> "${Environment.DIRECTORY_DOWNLOADS}/Piko Pop"
    }

    private fun writeInto(media: SavedMedia, output: OutputStream) {
        when (media) {
            is SavedPhoto -> output.write(media.bytes)
            is SavedVideo -> File(media.path).inputStream().use { it.copyTo(output) }
            is SavedFile -> File(media.path).inputStream().use { it.copyTo(output) }
        }
    }

}
