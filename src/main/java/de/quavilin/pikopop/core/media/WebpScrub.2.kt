package de.quavilin.pikopop.core.media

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
