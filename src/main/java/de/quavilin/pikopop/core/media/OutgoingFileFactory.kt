package de.quavilin.pikopop.core.media

import android.content.ContentResolver
import android.net.Uri
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.releaseStagedCopy
import java.io.File
import java.io.InputStream

/**
 * Copies a picked document into the outgoing staging directory.
 *
 * A pick must be materialised somewhere the app may read it after the
 * picker's grant has lapsed. This is the file-shaped sibling of
 * [OutgoingImageFactory.stage].
 *
 * The display name names the staged file and the declared type sets
 * its MIME type; nothing here sniffs the bytes.
 */
object OutgoingFileFactory {

    fun stage(
        resolver: ContentResolver,
        source: Uri,
        cacheDirectory: File,
    ): Result<OutgoingFile> = runCatching {
        requireNotNull(resolver.openInputStream(source)) { UNREADABLE }.use { input ->
            staged(
                input,
                displayNameOf(resolver, source),
                resolver.getType(source),
                cacheDirectory,
            ).getOrThrow()
        }
    }

    /**
     * Materialise [input] into a fresh directory under the outgoing
     * staging area, stamping an [OutgoingFile] on success and
     * discarding the copy (directory and all) on failure — a read
     * that dies half way must not leave chunks behind.
     *
     * The directory carries the clock's value plus a uniqueness
     * suffix, because two puts may stage in the same millisecond —
     * sharing a directory would let the two copies overwrite each
     * other.
     */
    fun staged(
        input: InputStream,
        displayName: String?,
        declaredMimeType: String?,
        cacheDirectory: File,
        nowMillis: Long = System.currentTimeMillis(),
    ): Result<OutgoingFile> {
        val directory = stagingDirectory(cacheDirectory, nowMillis)
        return runCatching {
            val mimeType = OutgoingMediaNaming.mimeTypeFor(declaredMimeType, OutgoingMediaKind.Document)
            val fileName = OutgoingFileName.of(displayName, mimeType)
            val target = File(directory, fileName)
            target.outputStream().use { output -> input.copyTo(output) }
            if (target.length() <= 0L) throw IllegalArgumentException(EMPTY)
            OutgoingFile(
                filePath = target.absolutePath,
                fileName = target.name,
                mimeType = mimeType,
                sizeBytes = target.length(),
            )
        }.onFailure {
            directory.deleteRecursively()
        }
    }

    /** Releases the staged copy behind [file]. */
    fun discard(file: OutgoingFile) {
        file.releaseStagedCopy()
    }

    private fun stagingDirectory(cacheDirectory: File, nowMillis: Long): File {
        val parent = outgoingDirectory(cacheDirectory)
        return (0 until MAX_STAGING_ATTEMPTS)
            .asSequence()
            .map { attempt -> File(parent, "datei-$nowMillis-$attempt") }
            .firstOrNull { candidate -> candidate.mkdir() }
            ?: throw IllegalStateException(UNREADABLE)
    }
}
