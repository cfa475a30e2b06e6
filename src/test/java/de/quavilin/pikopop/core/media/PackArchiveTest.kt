/*
 * Feeds zip archives built in memory to PackArchive.read. One archive has each entry kept or
 * rejected with a reason. Two are refused as a whole: one for too many entries, one for being
 * unreadable.
 */
package de.quavilin.pikopop.core.media

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test

class PackArchiveTest {

    /** A GIF header of 10 × 10 pixels, padded to [size] bytes. */
    private fun gif(size: Int = 10) = "GIF89a".toByteArray() + byteArrayOf(10, 0, 10, 0) + ByteArray(size - 10)

    /**
     * The bytes are taken only after use has closed the ZipOutputStream, because closing finishes
     * the last entry and writes the central directory.
     */
    private fun zip(vararg entries: Pair<String, ByteArray>): ByteArrayInputStream {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entries.forEach { (name, bytes) ->
                zip.putNextEntry(ZipEntry(name))
                zip.write(bytes)
                zip.closeEntry()
            }
        }
        return ByteArrayInputStream(out.toByteArray())
    }

    /**
     * Expects a failed result carrying PackArchiveRefused and returns its refusal.
     */
    private fun refusal(result: Result<ArchiveReading>) = (result.exceptionOrNull() as PackArchiveRefused).refusal

    @Test
    fun entriesAreJudgedOneByOneAndTheWholeArchiveHasCaps() {
        // Only cat.gif is kept. Rejections follow entry order: ":cat.gif:" gives the same
        // shortcode as cat.gif, "dir/dog.gif" has a path, notes.gif holds text despite its name,
        // heavy.gif's 200 bytes exceed serverMaxBytes 100, and huge.gif is one byte over
        // MAX_ENTRY_BYTES.
        val reading = PackArchive.read(
            zip(
                "cat.gif" to gif(),
                ":cat.gif:" to gif(),
                "dir/dog.gif" to gif(),
                "notes.gif" to "hello".toByteArray(),
                "heavy.gif" to gif(200),
                "huge.gif" to gif(PackArchive.MAX_ENTRY_BYTES.toInt() + 1),
            ),
            serverMaxBytes = 100,
        ).getOrThrow()
        assertEquals(listOf("cat.gif"), reading.entries.map { it.shortcode })
        assertEquals(
            listOf(
                ArchiveRejectionReason.DuplicateShortcode,
                ArchiveRejectionReason.UnsafeName,
                ArchiveRejectionReason.NotAnImage,
                ArchiveRejectionReason.OverServerLimit,
                ArchiveRejectionReason.TooLarge,
            ),
            reading.rejected.map { it.reason },
        )

        // 0..MAX_ENTRIES is inclusive, so the archive has MAX_ENTRIES + 1 entries, one more than
        // the cap.
        val tooMany = (0..PackArchive.MAX_ENTRIES).map { "s$it.gif" to gif() }.toTypedArray()
        assertEquals(ArchiveRefusal.TooManyEntries, refusal(PackArchive.read(zip(*tooMany))))
        // An empty stream is no zip at all, so it is refused as Unreadable.
        assertEquals(ArchiveRefusal.Unreadable, refusal(PackArchive.read(ByteArrayInputStream(ByteArray(0)))))
    }
}
