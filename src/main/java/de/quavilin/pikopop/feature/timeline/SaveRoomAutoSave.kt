package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.RoomAutoSave

/**
 * Saves [save] as the auto-save preference for this presenter's room; failures are ignored.
 *
 * @param preferences The store that persists the preference.
 * @param save The new preference to store for the room.
 */
internal suspend fun TimelinePresenter.saveRoomAutoSave(
    preferences: AutoSavePreferences,
    save: RoomAutoSave,
) {
    // Any exception from the store is swallowed; the caller never learns whether the preference
    // was written.
    runCatching { preferences.setRoom(roomId, save) }
}
