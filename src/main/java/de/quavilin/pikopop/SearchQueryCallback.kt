/*
 * Adapts RoomListViewModel.onSearchQueryChanged to a (String) -> Unit function, forwarding each
 * query unchanged.
 */
package de.quavilin.pikopop

import de.quavilin.pikopop.feature.rooms.RoomListViewModel

internal class SearchQueryCallback(private val viewModel: RoomListViewModel) : (String) -> Unit {
    override fun invoke(query: String) {
        viewModel.onSearchQueryChanged(query)
    }
}
