/*
 * Writes the low width bytes of an Int in big- or little-endian order, and encodes text as
 * US-ASCII.
 */
@file:JvmName("ByteWritingKt")

package de.quavilin.pikopop.core.media

fun bigEndianBytes(value: Int, width: Int): ByteArray =
    ByteArray(width) { index -> ((value shr ((width - 1 - index) * 8)) and 0xFF).toByte() }

fun littleEndianBytes(value: Int, width: Int): ByteArray =
    ByteArray(width) { index -> ((value shr (index * 8)) and 0xFF).toByte() }

fun asciiBytes(text: String): ByteArray = text.toByteArray(Charsets.US_ASCII)

@JvmName("littleEndianBytesOf")
fun Int.littleEndianBytes(width: Int): ByteArray = littleEndianBytes(this, width)

@JvmName("asciiBytesOf")
fun String.asciiBytes(): ByteArray = asciiBytes(this)
