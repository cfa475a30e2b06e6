package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.lazy.LazyListState

/** Zum geteilten Standort in der Liste scrollen. */
internal suspend fun scrollToLiveLocationRow(
    listState: LazyListState,
    target: LiveLocationBannerTarget,
) {
    // Callers must pass a Row target; any other kind fails this cast.
    val index = (target as LiveLocationBannerTarget.Row).index
    listState.animateScrollToItem(index)
}
