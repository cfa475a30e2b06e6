package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

/** Whether unknown events are hidden from the timeline by default. */
const val HIDE_UNKNOWN_EVENTS_BY_DEFAULT = true

/** Device-local timeline display preferences. */
interface TimelinePreferences {
  /** Whether unknown events are hidden from the timeline. */
  fun hideUnknownEvents(): Flow<Boolean>

  /** Update whether unknown events are hidden. */
  suspend fun setHideUnknownEvents(hide: Boolean)

  /** Clear the stored preferences. */
  suspend fun clear()
}
