/*
 * Adapts RoomListViewModel.onReadFilterSelected to a (ReadFilter) -> Unit function, forwarding
 * each chosen filter as it arrives.
 */
package de.quavilin.pikopop

import de.quavilin.pikopop.feature.rooms.ReadFilter
import de.quavilin.pikopop.feature.rooms.RoomListViewModel

internal class ReadFilterCallback(private val viewModel: RoomListViewModel) : (ReadFilter) -> Unit {
    override fun invoke(filter: ReadFilter) {
        viewModel.onReadFilterSelected(filter)
    }
}
