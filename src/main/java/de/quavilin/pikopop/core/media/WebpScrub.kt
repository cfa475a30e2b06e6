package de.quavilin.pikopop.core.media

import java.io.ByteArrayOutputStream

/**
 * Baut eine WebP-Datei ohne EXIF- und XMP-Chunks neu auf.
 * Übrig bleiben die Bild-Chunks
 * (`VP8 `/`VP8L`/`VP8X` sowie `ALPH`, `ANIM`, `ANMF`, `ICCP`).
 */
object WebpScrub {
    private val pictureChunks = setOf(
        "VP8 ", "VP8L",
        // erweiterter Header mit Flags und Leinwandgröße
        "VP8X",
        // Alphakanal
        "ALPH",
        // Animation und ihre Einzelbilder
        "ANIM", "ANMF",
        // Farbprofil
        "ICCP",
    )

    fun isWebp(bytes: ByteArray): Boolean = bytes.matchesAt(0, "RIFF") && bytes.matchesAt(8, "WEBP")

    /** Die bereinigte Datei, oder null, wenn sie keine bearbeitbare RIFF/WEBP-Datei ist. */
    fun scrub(bytes: ByteArray): ByteArray? {
        if (!isWebp(bytes)) return null
        val body = ByteArrayOutputStream(bytes.size)
        // Chunks start after the 12-byte header made of RIFF, the size field and WEBP.
        var offset = RIFF_HEADER_SIZE
        while (offset + CHUNK_HEADER_SIZE <= bytes.size) {
            val id = bytes.asciiAt(offset, FOURCC_SIZE) ?: return null
            val size = bytes.littleEndianAt(offset + 4, 4) ?: return null
            if (size < 0) return null
            // end is a Long so that a size near Int.MAX_VALUE cannot overflow before the bounds
            // check.
            val end = offset + 8L + size
            if (end > bytes.size) return null // Chunk reicht über das Dateiende hinaus
            // Chunks werden auf gerade Länge aufgefüllt; ein fehlendes Füllbyte am Ende wird hingenommen
            val next = minOf(bytes.size.toLong(), end + size % 2).toInt()
            if (id in pictureChunks) body.write(withoutMetadataFlags(bytes.copyOfRange(offset, next), id))
            offset = next
        }
        val content = body.toByteArray()
        // The RIFF size counts the WEBP tag plus all kept chunks, hence the extra 4.
        return "RIFF".asciiBytes() + (content.size + FOURCC_SIZE).littleEndianBytes(4) +
            "WEBP".asciiBytes() + content
    }

    /**
     * Löscht im VP8X-Chunk die Flags für die entfernten Metadaten.
     */
    private fun withoutMetadataFlags(chunk: ByteArray, id: String): ByteArray {
        if (id == "VP8X" && chunk.size > CHUNK_HEADER_SIZE) {
            // Die Bits 2 und 3 kennzeichnen EXIF und XMP; die übrigen Flags bleiben.
            chunk[CHUNK_HEADER_SIZE] = (chunk[CHUNK_HEADER_SIZE].toInt() and (EXIF_FLAG or XMP_FLAG).inv()).toByte()
        }
        return chunk
    }
}

// VP8X feature flag bits that mark EXIF and XMP metadata chunks as present.
private const val EXIF_FLAG = 0x08
private const val XMP_FLAG = 0x04

// FourCC of the extended-format header chunk.
private const val EXTENDED_HEADER = "VP8X"

// Offset of the 32-bit RIFF size field from the start of the file; the size it stores leaves out
// the "RIFF" FourCC and the size field itself.
private const val RIFF_SIZE_AT = 4
/**
 * The RIFF size field counts only the bytes after itself, so file length minus 8 equals the stored
 * value.
 */
private const val RIFF_SIZE_EXCLUDES = 8
/**
 * The RIFF header is the "RIFF" FourCC, a 32-bit size and the form type.
 */
private const val RIFF_HEADER_SIZE = 12
/**
 * Each chunk starts with a 4-byte FourCC followed by a 32-bit payload size.
 */
private const val CHUNK_HEADER_SIZE = 8
private const val FOURCC_SIZE = 4
