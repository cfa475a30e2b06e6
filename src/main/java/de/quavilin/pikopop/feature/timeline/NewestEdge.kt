package de.quavilin.pikopop.feature.timeline

/** Key of the head row of the timeline. */
internal const val HEAD_ROW_KEY = "kopf"

/**
 * Tracks the newest row across list updates to decide whether the view should stay at the newest edge.
 */
class NewestEdge {
    /** Key of the topmost row seen in the previous update. */
    private var newestKey: String? = null

    /**
     * Whether a new row arrived at the top while the view was at the newest edge.
     */
    fun keepsNewestInView(rows: List<String>, wasAtNewest: Boolean): Boolean {
        val topmost = rows.firstOrNull()
        val previous = newestKey
        // The key is stored on every call, even when the view is away from the newest edge.
        newestKey = topmost
        // The first update only records the top key and returns false. After that, any change of
        // the top key counts, including an emptied list.
        return previous != null && topmost != previous && wasAtNewest
    }
}
