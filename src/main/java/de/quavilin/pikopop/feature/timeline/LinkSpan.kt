package de.quavilin.pikopop.feature.timeline

/**
 * A link's position inside a message body: the characters [start]..[endExclusive]
 * point to [url].
 */
data class LinkSpan(
    val start: Int,
    val endExclusive: Int,
    val url: String,
)
