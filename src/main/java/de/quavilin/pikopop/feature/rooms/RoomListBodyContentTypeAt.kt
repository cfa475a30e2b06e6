package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/**
 * Index-based `contentType` for the room list body's rooms: applies
 * [contentType] to the room at the given index.
 */
internal class RoomListBodyContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<RoomSummary>,
) : (Int) -> Any? {
    /**
     * The index must be within items; contentType sees the room, never the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
