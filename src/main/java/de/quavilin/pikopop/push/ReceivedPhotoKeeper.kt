/*
 * Saves the image from a shown push notification to the gallery when auto-save settings call for
 * it. keep first drops outcomes that are not shown, lack an image or image source, come from the
 * user's own messages, or arrive while the saver still needs a destination. wanted then checks the
 * global switch and the room's own choice, with fits applying the member limit for rooms left at
 * Default. The event id is checked against saved events before downloading, and it is recorded
 * only after a successful gallery save.
 */
package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.AutoSaveSettings
import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.model.PushOutcome
import de.quavilin.pikopop.core.matrix.model.ReceivedImage
import de.quavilin.pikopop.core.matrix.model.RoomNotification
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.SavedPhoto
import de.quavilin.pikopop.core.media.SavedMediaName

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.first

/**
 * Saves a received photo to the gallery when auto-save wants it.
 */
@Singleton
class ReceivedPhotoKeeper @Inject constructor(
    private val media: MediaRepository,
    private val saver: MediaSaver,
    private val preferences: AutoSavePreferences,
    private val clock: PushClock,
) {
    suspend fun keep(outcome: PushOutcome) {
        val shown = outcome as? PushOutcome.Show ?: return
        val image = shown.image ?: return
        val ref = image.image.source ?: return

        val notification = shown.notification
        if (notification.isOwn || saver.needsDestination) return
        if (!wanted(notification, image)) return

        // Checked before the download, not after it.
        if (!preferences.wasSaved(notification.eventId)) {
            // A failed download ends keep silently and nothing is marked, so a later push for the
            // same event can try again.
            val bytes = media.loadMedia(ref).getOrElse { return }
            val photo = SavedPhoto(
                fileName = SavedMediaName.of(image.image, clock.nowMillis()),
                mimeType = SavedMediaName.mimeTypeOf(image.image),
                bytes = bytes,
                roomAlbum = notification.roomName,
            )
            // The event is marked only when saveToGallery returns a non-null success value, so a
            // failed save leaves it retryable.
            saver.saveToGallery(photo).getOrNull()?.let { preferences.markSaved(notification.eventId) }
        }
    }

    private suspend fun wanted(
        notification: RoomNotification,
        photo: ReceivedImage,
    ): Boolean {
        // first() takes only the current settings value, so later changes do not affect this
        // decision.
        val settings = preferences.settings().first()
        if (!settings.enabled) return false
        // The room choice overrides the member limit. For example, with a limit of 10 and 12
        // members, Default gives false but Always gives true, provided saving is enabled globally.
        return when (preferences.room(notification.roomId).first()) {
            RoomAutoSave.Never -> false
            RoomAutoSave.Always -> true
            RoomAutoSave.Default -> fits(settings, photo.memberCount)
        }
    }

    /**
     * Without a member limit every room fits.
     */
    private fun fits(settings: AutoSaveSettings, memberCount: Int): Boolean =
        settings.memberLimit?.let { memberCount <= it } ?: true

}
