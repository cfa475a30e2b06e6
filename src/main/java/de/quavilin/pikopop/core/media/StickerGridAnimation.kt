package de.quavilin.pikopop.core.media

/**
 * The lazy-grid animation budget: the first [BUDGET] visible animated stickers animate, the
 * rest render as a static first frame. What "visible" is belongs to the caller, which passes
 * its first visible index.
 */
object StickerGridAnimation {
    /**
     * With firstVisibleIndex 5, indices 5 to 16 animate. Index 17 and indices before 5 render as
     * still frames.
     */
    const val BUDGET: Int = 12

    /**
     * Whether the index-th sticker animates: the slots from the first visible index through
     * the budget after it.
     */
    fun animates(index: Int, firstVisibleIndex: Int, budget: Int = BUDGET): Boolean =
        index in firstVisibleIndex until firstVisibleIndex + budget
}
