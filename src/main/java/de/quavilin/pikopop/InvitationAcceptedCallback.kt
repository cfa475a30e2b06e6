/*
 * Adapts RoomListViewModel.onInvitationAccepted to a (String) -> Unit function, passing the
 * invitation string through unchanged.
 */
package de.quavilin.pikopop

import de.quavilin.pikopop.feature.rooms.RoomListViewModel

internal class InvitationAcceptedCallback(private val viewModel: RoomListViewModel) : (String) -> Unit {
    override fun invoke(invitation: String) {
        viewModel.onInvitationAccepted(invitation)
    }
}
