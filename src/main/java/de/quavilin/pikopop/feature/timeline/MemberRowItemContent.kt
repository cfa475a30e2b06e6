/*
 * Renders one member row for a lazy-list index by looking up that profile in the given list.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import de.quavilin.pikopop.core.matrix.model.RoomMemberProfile

internal class MemberRowItemContent(
    private val items: List<RoomMemberProfile>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        MemberRow(items[index])
    }
}
