package de.quavilin.pikopop.core.media

/**
 * Why a media item cannot stay within its limits.
 */
sealed interface LimitBreach {
    /** The encoded item still occupies more bytes than the budget. */
    data class TooManyBytes(val bytes: Long, val budget: Long) : LimitBreach

    /** The item's edge is larger than the allowed maximum. */
    data class TooWide(val edge: Int, val max: Int) : LimitBreach

    /** The item is larger than the server's declared maximum. */
    data class OverServerLimit(val bytes: Long, val serverMax: Long) : LimitBreach
}
