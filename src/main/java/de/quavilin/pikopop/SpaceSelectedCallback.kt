/*
 * Adapts RoomListViewModel.onSpaceSelected to a (String) -> Unit function, forwarding the space
 * unchanged.
 */
package de.quavilin.pikopop

import de.quavilin.pikopop.feature.rooms.RoomListViewModel

internal class SpaceSelectedCallback(private val viewModel: RoomListViewModel) : (String) -> Unit {
    override fun invoke(space: String) {
        viewModel.onSpaceSelected(space)
    }
}
