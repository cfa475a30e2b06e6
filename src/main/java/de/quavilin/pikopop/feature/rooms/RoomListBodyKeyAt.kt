package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/**
 * Index-based `key` for the room list body's rooms: applies [key] to the
 * room at the given index.
 */
internal class RoomListBodyKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<RoomSummary>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws from the list lookup before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
