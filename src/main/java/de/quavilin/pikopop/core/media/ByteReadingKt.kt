/*
 * Bounds-checked byte readers that return null, or false for matchesAt, instead of throwing on
 * out-of-range indices. The extension forms only delegate, and their JvmName values keep them from
 * clashing with the top-level functions of the same JVM signature.
 */
@file:JvmName("ByteReadingKt")

package de.quavilin.pikopop.core.media

fun unsignedAt(bytes: ByteArray, index: Int): Int? =
    if (index in bytes.indices) bytes[index].toInt() and 0xFF else null

fun littleEndianAt(bytes: ByteArray, index: Int, width: Int): Int? {
    var value = 0
    for (shift in 0 until width) {
        // The byte at index+shift lands at bit 8*shift, so bytes 0x34 0x12 with width 2 give
        // 0x1234.
        value = value or ((unsignedAt(bytes, index + shift) ?: return null) shl (8 * shift))
    }
    return value
}

fun bigEndianAt(bytes: ByteArray, index: Int, width: Int): Int? {
    var value = 0
    for (offset in 0 until width) {
        // Earlier bytes shift left, so bytes 0x12 0x34 with width 2 give 0x1234.
        value = (value shl 8) or (unsignedAt(bytes, index + offset) ?: return null)
    }
    return value
}

fun matchesAt(bytes: ByteArray, index: Int, text: String): Boolean =
    text.indices.all { unsignedAt(bytes, index + it) == text[it].code }

fun asciiAt(bytes: ByteArray, index: Int, length: Int): String? =
    if (index < 0 || length < 0 || index + length > bytes.size) {
        null
    } else {
        // ISO_8859_1 maps each byte to exactly one char, so the string length equals length.
        String(bytes, index, length, Charsets.ISO_8859_1)
    }

@JvmName("unsignedAtOf")
fun ByteArray.unsignedAt(index: Int): Int? = unsignedAt(this, index)

@JvmName("littleEndianAtOf")
fun ByteArray.littleEndianAt(index: Int, width: Int): Int? = littleEndianAt(this, index, width)

@JvmName("bigEndianAtOf")
fun ByteArray.bigEndianAt(index: Int, width: Int): Int? = bigEndianAt(this, index, width)

@JvmName("matchesAtOf")
fun ByteArray.matchesAt(offset: Int, ascii: String): Boolean = matchesAt(this, offset, ascii)

@JvmName("asciiAtOf")
fun ByteArray.asciiAt(index: Int, length: Int): String? = asciiAt(this, index, length)
