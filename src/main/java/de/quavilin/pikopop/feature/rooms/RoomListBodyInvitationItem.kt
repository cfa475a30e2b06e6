/*
 * Adapts an indexed lazy-list slot to an invitation row, looking up the invitation by index and
 * passing both callbacks through unchanged.
 */
package de.quavilin.pikopop.feature.rooms

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import de.quavilin.pikopop.core.matrix.model.Invitation

/**
 * Renders one invitation row.
 */
internal class RoomListBodyInvitationItem(
    private val items: List<Invitation>,
    private val onInvitationAccepted: (String) -> Unit,
    private val onInvitationDeclined: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The lookup throws for an index outside items.
        InvitationRow(items[index], onInvitationAccepted, onInvitationDeclined)
    }
}
