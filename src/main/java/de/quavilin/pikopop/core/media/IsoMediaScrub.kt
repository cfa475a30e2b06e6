package de.quavilin.pikopop.core.media

import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile

/** Bytes the type field and the major brand each occupy. */
private const val BRAND_SIZE = 4

/**
 * Bytes a plain box header takes: four for the big-endian size, then the four
 * type letters. A size of 1 adds another eight for the 64-bit size that follows.
 */
private const val BOX_HEADER_SIZE = 8

/** Bytes a box header takes when a 64-bit size follows the type. */
private const val LARGE_BOX_HEADER_SIZE = 16

/** Bytes the version and the flags of a full box take at the start of its payload. */
private const val FULL_BOX_HEADER_SIZE = 4

/** The type letters sit this many bytes into the header, after the size field. */
private const val TYPE_OFFSET = 4

/** Reads the 32-bit box size as an unsigned value. */
private const val UNSIGNED_INT_MASK = 0xFFFFFFFFL

/** A box size of 0 claims the rest of the file. */
private const val TO_END_OF_FILE_MARKER = 0L

/** A box size of 1 defers to the 64-bit size after the type. */
private const val LARGE_SIZE_MARKER = 1L

/** Bytes written at a time when zeroing a box payload. */
private const val ZERO_CHUNK = 65_536

/**
 * Strips metadata from an ISO base media file in place. Metadata boxes are turned
 * into `free` boxes of the same length, and the creation and modification times of
 * the timed full boxes are zeroed, so no offset or length in the file changes.
 */
object IsoMediaScrub {

    /** The failure message for a container this scrubber does not handle. */
    const val NOT_ISO_MEDIA = "Aus diesem Videoformat lassen sich die Metadaten nicht entfernen"

    /** The failure message for a container that could not be scrubbed. */
    const val DAMAGED =
        "Das Video ist beschädigt, deshalb lassen sich seine Metadaten nicht entfernen"

    /** The box that names the container format at byte offset 4. */
    private const val FILE_TYPE = "ftyp"

    /** The type a blanked box is given. */
    private const val BLANKED_TYPE = "free"

    /** The boxes descended into because they hold nested boxes: the movie, its tracks, and each track's media. */
    private val containers = setOf("moov", "trak", "mdia")

    /** The boxes blanked, header kept, with their payload zeroed. */
    private val blanked = setOf("udta", "meta", "uuid")

    /**
     * The full boxes whose creation and modification times are zeroed, with every
     * field that is not a time left untouched.
     */
    private val timed = setOf("mvhd", "tkhd", "mdhd")

    /**
     * Strips the metadata from [file], returning the outcome. The file is
     * patched in place; an `ftyp` box at the front is required.
     */
    fun scrub(file: File): ScrubOutcome = runCatching {
        RandomAccessFile(file, "rw").use { access ->
            val size = access.length()
            val first = boxAt(access, 0, size)
            if (first == null || first.type != FILE_TYPE) {
                return ScrubOutcome.Unsupported(NOT_ISO_MEDIA)
            }
            val patches = mutableListOf<Patch>()
            if (!collect(access, start = 0, end = size, patches)) {
                // A box whose size points past the EOF, or a payload that is
                // smaller than the fields it has to carry. Nothing is written
                // before the whole file has been read through, so a rejected
                // clip is byte for byte the one that arrived.
                return ScrubOutcome.Unsupported(DAMAGED)
            }
            patches.forEach { it.applyTo(access) }
            return ScrubOutcome.Cleaned
        }
    }.getOrElse { ScrubOutcome.Unsupported(it.message ?: DAMAGED) }

    /**
     * Reads the four-byte major brand from [file]'s leading `ftyp` box, or null
     * when the file does not open with one or cannot be read.
     */
    fun majorBrand(file: File): String? =
        runCatching { file.inputStream().use(::majorBrand) }.getOrNull()

    /** The same, from the first bytes of a container read as a stream. */
    fun majorBrand(input: InputStream): String? = runCatching {
        val head = ByteArray(BOX_HEADER_SIZE + BRAND_SIZE)
        var read = 0
        while (read < head.size) {
            val count = input.read(head, read, head.size - read)
            if (count < 0) return@runCatching null
            read += count
        }
        if (asciiAt(head, TYPE_OFFSET, BRAND_SIZE) != FILE_TYPE) return@runCatching null
        asciiAt(head, BOX_HEADER_SIZE, BRAND_SIZE)
    }.getOrNull()

    /**
     * Walks the boxes laid out between [start] and [end], recording each
     * mutation, and reports false when the bytes do not hold together as a
     * container, leaving the partly filled [patches] for the caller to abandon.
     */
    private fun collect(
        access: RandomAccessFile,
        start: Long,
        end: Long,
        patches: MutableList<Patch>,
    ): Boolean {
        var offset = start
        while (offset < end) {
            val box = boxAt(access, offset, end) ?: return false
            when (box.type) {
                in blanked -> patches += box.blanked()
                in timed -> patches += box.zeroedTimes(access) ?: return false
                in containers -> if (!collect(access, box.payloadStart, box.end, patches)) {
                    return false
                }
            }
            offset = box.end
        }
        return true
    }

    /**
     * The box that starts at byte [offset] and lies entirely inside [end], or
     * null when its header cannot be read, or its size points past [end] or is
     * smaller than its header.
     */
    private fun boxAt(access: RandomAccessFile, offset: Long, end: Long): Box? {
        if (offset + BOX_HEADER_SIZE > end) return null
        val header = ByteArray(BOX_HEADER_SIZE)
        access.seek(offset)
        access.readFully(header)
        val size32 = bigEndianAt(header, 0, BRAND_SIZE) ?: return null
        val size = size32.toLong() and UNSIGNED_INT_MASK
        val type = asciiAt(header, TYPE_OFFSET, BRAND_SIZE) ?: return null
        val (boxSize, headerSize) = when {
            size == TO_END_OF_FILE_MARKER -> (end - offset) to BOX_HEADER_SIZE
            size == LARGE_SIZE_MARKER -> {
                if (offset + LARGE_BOX_HEADER_SIZE > end) return null
                access.readLong() to LARGE_BOX_HEADER_SIZE
            }
            else -> size to BOX_HEADER_SIZE
        }
        if (boxSize < headerSize || offset + boxSize > end) return null
        return Box(offset = offset, size = boxSize, headerSize = headerSize, type = type)
    }

    /** A freshly read box header: where the box sits, how large it is, and its type. */
    private class Box(val offset: Long, val size: Long, val headerSize: Int, val type: String) {
        /** Where the payload begins: past the size, the type, and any large size. */
        val payloadStart: Long get() = offset + headerSize

        /** Where the box ends: where the next one begins. */
        val end: Long get() = offset + size

        /**
         * Turns the box into a `free` one of exactly the same length, so every
         * offset and length around it stays valid: the type is overwritten and
         * the payload zeroed.
         */
        fun blanked(): List<Patch> = listOf(
            Patch.Overwrite(offset + TYPE_OFFSET, asciiBytes(BLANKED_TYPE)),
            Patch.Zero(payloadStart, size - headerSize),
        )

        /**
         * Zeroes the creation and modification times of this full box. The first
         * payload byte is the version, which decides the width of the two
         * times that follow (4 or 8 bytes each).
         */
        fun zeroedTimes(access: RandomAccessFile): Patch? {
            // A full box whose payload cannot even hold a version byte and flags.
            if (payloadStart + FULL_BOX_HEADER_SIZE > end) return null
            access.seek(payloadStart)
            val version = access.readUnsignedByte()
            val timesLength = if (version == 0) 4L else 8L
            val timesOffset = payloadStart + FULL_BOX_HEADER_SIZE // after the version byte and the three flag bytes
            // A payload too short for the two times.
            if (timesOffset + timesLength * 2 > end) return null
            return Patch.Zero(timesOffset, timesLength * 2)
        }
    }

    /** One recorded mutation, applied against [access] once collection succeeded. */
    private sealed interface Patch {
        fun applyTo(access: RandomAccessFile)

        /** Overwrites the bytes at [offset] in place. */
        class Overwrite(private val offset: Long, private val bytes: ByteArray) : Patch {
            override fun applyTo(access: RandomAccessFile) {
                access.seek(offset)
                access.write(bytes)
            }
        }

        /** Fills [length] bytes at [offset] with zeros, in bounded chunks. */
        class Zero(private val offset: Long, private val length: Long) : Patch {
            override fun applyTo(access: RandomAccessFile) {
                access.seek(offset)
                val chunk = ByteArray(ZERO_CHUNK)
                var remaining = length
                while (remaining > 0) {
                    val count = minOf(remaining, ZERO_CHUNK.toLong()).toInt()
                    access.write(chunk, 0, count)
                    remaining -= count
                }
            }
        }
    }
}
