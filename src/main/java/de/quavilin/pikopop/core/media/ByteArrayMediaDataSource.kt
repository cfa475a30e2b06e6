/*
 * Serves an in-memory byte array to Android media APIs, returning -1 at or past its end.
 */
package de.quavilin.pikopop.core.media

import android.media.MediaDataSource

class ByteArrayMediaDataSource(private val bytes: ByteArray) : MediaDataSource() {
    override fun readAt(position: Long, buffer: ByteArray, offset: Int, size: Int): Int {
        if (position >= bytes.size) return -1
        // With 10 bytes, position 8 and size 5, this copies 2 bytes.
        val count = minOf(size, (bytes.size - position).toInt())
        if (count <= 0) return -1
        System.arraycopy(bytes, position.toInt(), buffer, offset, count)
        return count
    }

    override fun getSize(): Long = bytes.size.toLong()

    override fun close() = Unit
}
