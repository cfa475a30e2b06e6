package de.quavilin.pikopop

/**
 * One arrival of a link: the link, and which arrival of one it is — in the order it was read.
 */
data class DeepLinkArrival(
    val url: String,
    val sequence: Int,
)
