package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.Invitation

/**
 * Index-based `key` for the room list body's invitations: applies [key] to
 * the invitation at the given index.
 */
internal class RoomListBodyInvitationKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Invitation>,
) : (Int) -> Any {
    /**
     * An index outside items throws at the lookup; key receives the invitation itself.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
