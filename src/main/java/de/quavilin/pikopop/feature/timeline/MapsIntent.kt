package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.room.GeoUri
import java.util.Locale

private const val BYTE_MASK = 0xFF

// The unreserved characters of RFC 3986.
private const val UNRESERVED = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~"

/** Builds the URI that hands a point to the user's own map app. */
object MapsIntent {
    /**
     * A `geo:` URI naming the coordinate and offering it to a map to show, with the optional
     * label percent-encoded in the query (`q=coordinate(label)`).
     */
    fun uri(
        point: GeoPoint,
        label: String?,
    ): String {
        val coordinate = GeoUri.coordinates(point)
        // A null, empty or blank label leaves the query as the bare coordinate.
        val named = label?.trim()?.takeUnless { it.isBlank() }
        val query = if (named != null) "$coordinate(${encoded(named)})" else coordinate
        return "geo:$coordinate?q=$query"
    }

    private fun encoded(label: String): String =
        label.toByteArray(Charsets.UTF_8).joinToString("") { byte ->
            val value = byte.toInt() and BYTE_MASK
            // Values from 0x80 up never match UNRESERVED, so every non-ASCII byte is escaped:
            // "Café" becomes "Caf%C3%A9". Parentheses are escaped too, so a label cannot close
            // "coordinate(" early.
            val character = value.toChar()
            if (character in UNRESERVED) {
                character.toString()
            } else {
                String.format(Locale.ROOT, "%%%02X", value)
            }
        }
}
