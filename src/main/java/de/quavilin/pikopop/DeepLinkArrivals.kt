package de.quavilin.pikopop

/**
 * Tags each arriving link with the order it arrived in: its identity among the links that have come.
 */
class DeepLinkArrivals {
    /**
     * Pre-incremented, so the first link gets 1. A null url never advances it.
     */
    private var arrived = 0

    /** The next arrival for [url], or null when there is no link. */
    fun next(url: String?): DeepLinkArrival? = url?.let { DeepLinkArrival(it, ++arrived) }
}
