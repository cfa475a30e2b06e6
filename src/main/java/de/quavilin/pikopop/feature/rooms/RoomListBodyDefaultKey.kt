package de.quavilin.pikopop.feature.rooms

/**
 * Default per-item function for the room list body's items; yields `null`
 * for every item.
 */
internal object RoomListBodyDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every room or invitation yields null alike.
     */
    override fun invoke(item: Any?): Nothing? = null
}
