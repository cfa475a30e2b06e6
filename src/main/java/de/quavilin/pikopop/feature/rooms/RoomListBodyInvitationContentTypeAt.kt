package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.Invitation

/**
 * Index-based `contentType` for the room list body's invitations: applies
 * [contentType] to the invitation at the given index.
 */
internal class RoomListBodyInvitationContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Invitation>,
) : (Int) -> Any? {
    /**
     * Only the invitation reaches contentType; an index outside items throws before it is called.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
