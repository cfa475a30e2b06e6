package de.quavilin.pikopop.feature.timeline

/**
 * The mark set and link the walk has accumulated so far.
 */
internal data class RichStyle(
    val marks: Set<RichMark> = emptySet(),
    val link: BrowsableUrl? = null,
) {
    /**
     * Marks form a set, so nested <b><strong> still yields a single Bold.
     */
    fun with(mark: RichMark): RichStyle = copy(marks = marks + mark)
}
