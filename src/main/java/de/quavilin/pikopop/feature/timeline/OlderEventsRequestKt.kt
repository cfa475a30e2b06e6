@file:JvmName("OlderEventsRequestKt")

package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.TimelineItem

/** How many message and deletion rows the screen will draw. */
internal fun visibleMessageCount(state: TimelineUiState): Int =
    state.visibleItems.count { it is TimelineItem.Message || it is TimelineItem.Deletions }
