package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.TimelinePreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf

/**
 * Timeline preferences that always hide unknown events and ignore every change.
 */
public object UntouchedTimelinePreferences : TimelinePreferences {
    /**
     * Emits true once and completes; the setters never change it.
     */
    override fun hideUnknownEvents(): Flow<Boolean> = flowOf(true)
    override suspend fun setHideUnknownEvents(hide: Boolean) = Unit
    override suspend fun clear() = Unit
}
