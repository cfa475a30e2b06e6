package de.quavilin.pikopop.feature.timeline

/** A run of text sharing one mark set and, optionally, one link. */
data class RichSpan(
    val text: String,
    val marks: Set<RichMark> = emptySet(),
    val link: BrowsableUrl? = null,
)
