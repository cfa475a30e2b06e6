package de.quavilin.pikopop.core.media

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipException
import java.util.zip.ZipInputStream

/**
 * The reading of a sticker-pack archive: a zip of stickers, each judged at
 * its header, with a reason for every rejected entry.
 *
 * The caps are owned here, not guessed by callers.
 */
object PackArchive {
    /** The most entries an archive may hold. */
    const val MAX_ENTRIES = 200

    /** The largest single entry that is accepted. */
    const val MAX_ENTRY_BYTES = 8L * 1024 * 1024

    /** The uncompressed bound on the whole archive. */
    const val MAX_TOTAL_BYTES = 64L * 1024 * 1024

    private const val COPY_BUFFER = 16 * 1024

    /** Reads [input] as a zip of stickers, refusing whatever must not be read. */
    fun read(
        input: InputStream,
        serverMaxBytes: Long? = null,
    ): Result<ArchiveReading> =
        try {
            // Only refusals, zip errors and I/O errors become failures; any other exception
            // propagates.
            Result.success(walk(input, serverMaxBytes))
        } catch (refused: PackArchiveRefused) {
            Result.failure(refused)
        } catch (caught: ZipException) {
            // A broken zip structure: unreadable.
            Result.failure(PackArchiveRefused(ArchiveRefusal.Unreadable).initCausedBy(caught))
        } catch (caught: IOException) {
            // A dead stream: unreadable.
            Result.failure(PackArchiveRefused(ArchiveRefusal.Unreadable).initCausedBy(caught))
        }

    private fun walk(
        input: InputStream,
        serverMaxBytes: Long?,
    ): ArchiveReading {
        val entries = mutableListOf<ArchiveEntry>()
        val rejected = mutableListOf<ArchiveRejection>()
        val shortcodes = mutableSetOf<String>()
        var seen = 0
        var totalBytes = 0L

        ZipInputStream(input).use { zip ->
            while (true) {
                val raw = zip.nextEntry ?: break
                // Every entry counts, rejected or not, so 201 entries of any kind refuse the whole
                // archive.
                seen++
                if (seen > MAX_ENTRIES) throw PackArchiveRefused(ArchiveRefusal.TooManyEntries)

                val path = raw.name
                val shortcode = StickerShortcode.sanitized(path)
                when {
                    raw.isDirectory || !isSafe(path) ->
                        rejected += ArchiveRejection(path, ArchiveRejectionReason.UnsafeName)

                    shortcode.isEmpty() ->
                        rejected += ArchiveRejection(path, ArchiveRejectionReason.EmptyName)

                    // The first entry with a shortcode wins; later ones with the same shortcode
                    // are rejected.
                    !shortcodes.add(shortcode) ->
                        rejected += ArchiveRejection(path, ArchiveRejectionReason.DuplicateShortcode)

                    else -> {
                        // One byte past the cap is read so an oversize entry is caught by its real
                        // bytes, not its declared size. A 9 MiB entry yields 8 MiB + 1 bytes and
                        // is rejected as TooLarge.
                        val bytes = bounded(zip, MAX_ENTRY_BYTES + 1)
                        // Bytes of entries rejected afterwards still count toward the total.
                        totalBytes += bytes.size
                        if (totalBytes > MAX_TOTAL_BYTES) throw PackArchiveRefused(ArchiveRefusal.TooLarge)

                        val refused = rejectionFor(bytes, serverMaxBytes)
                        if (refused != null) {
                            // A rejected entry frees its shortcode, so a later entry with the same
                            // name can still ship.
                            shortcodes.remove(shortcode)
                            rejected += ArchiveRejection(path, refused)
                        } else {
                            entries += entryOf(shortcode, bytes)
                        }
                    }
                }
                // Skips whatever of the entry was not read, including the rest of an oversize one.
                zip.closeEntry()
            }
        }
        // ZipInputStream yields no entry for an empty or non-zip stream instead of throwing, so
        // zero entries means unreadable.
        if (seen == 0) throw PackArchiveRefused(ArchiveRefusal.Unreadable)

        return ArchiveReading(entries, rejected, totalBytes)
    }

    /** Why [bytes] does not ship as one sticker, if it does not. */
    private fun rejectionFor(
        bytes: ByteArray,
        serverMaxBytes: Long?,
    ): ArchiveRejectionReason? =
        when {
            // Only true when the extra byte past the cap was read.
            bytes.size > MAX_ENTRY_BYTES -> ArchiveRejectionReason.TooLarge
            ImageHeader.read(bytes) == null -> ArchiveRejectionReason.NotAnImage
            StickerLimits.knowsServerLimit(serverMaxBytes) && bytes.size > serverMaxBytes!! ->
                ArchiveRejectionReason.OverServerLimit
            else -> null
        }

    /** A file meant as a sticker, read as itself: what it is and how big it is. */
    private fun entryOf(
        shortcode: String,
        bytes: ByteArray,
    ): ArchiveEntry {
        // rejectionFor already required a readable header, so this never fails here.
        val header = requireNotNull(ImageHeader.read(bytes))
        return ArchiveEntry(shortcode, bytes, header.mimeType, header.width, header.height)
    }

    /** Only plain names may become files: no paths, no escapes, no controls. */
    private fun isSafe(path: String): Boolean =
        path.isNotEmpty() &&
            '/' !in path &&
            '\\' !in path &&
            path != ".." &&
            path.none { it.isISOControl() }

    /** Up to [limit] bytes of [source] - the uncompressed ones, not the promise. */
    private fun bounded(
        source: InputStream,
        limit: Long,
    ): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(COPY_BUFFER)
        var remaining = limit
        while (remaining > 0) {
            // Never asks for more than remains, so at most [limit] bytes are returned.
            val read = source.read(buffer, 0, minOf(remaining, buffer.size.toLong()).toInt())
            if (read == -1) break
            out.write(buffer, 0, read)
            remaining -= read
        }
        return out.toByteArray()
    }

    /**
     * initCause returns a plain Throwable; this keeps the refusal type for Result.failure.
     */
    private fun PackArchiveRefused.initCausedBy(cause: Throwable): PackArchiveRefused {
        initCause(cause)
        return this
    }
}
