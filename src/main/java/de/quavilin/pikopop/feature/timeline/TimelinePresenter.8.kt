package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.SavedFile
import de.quavilin.pikopop.core.media.SavedMedia
import de.quavilin.pikopop.core.media.VideoPlayback
import de.quavilin.pikopop.core.media.VoicePlayback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class TimelinePresenter(
    internal val roomId: String,
    private val scope: CoroutineScope,
    internal var timeline: RoomTimeline?,
    private val roomReadSink: RoomReadSink,
    private val mediaSaver: MediaSaver,
    // Ob Lesebestätigungen öffentlich gesendet werden.
    internal var sendPublicReadReceipts: Boolean,
    private val voicePlayback: VoicePlayback = NoVoicePlayback,
    private val videoPlayback: VideoPlayback = NoVideoPlayback,
    private val videoCompressions: VideoCompressions = NoVideoCompressions,
    private val roomDetails: RoomDetailsEditing = NoRoomDetailsEditing,
    private val roomNotification: RoomNotificationChoice = NoRoomNotificationChoice,
    private val mediaGallery: MediaGalleryBrowsing = NoMediaGalleryBrowsing,
    private val autoSavePreferences: AutoSavePreferences? = null,
) {
    internal val states: MutableStateFlow<TimelineUiState> = MutableStateFlow(TimelineUiState())
    val state: StateFlow<TimelineUiState> = states


    private var awaitedDestination: SavedMedia? = null
    private var awaitedVideoFile: MediaFile? = null

    /**
     * Fields are cleared before the write starts, so a repeated call finds nothing and returns,
     * and a later onLeave cannot close the file while it is being written. Does nothing if no save
     * is pending.
     */
    fun onSaveDestinationChosen(destination: String) {
        val media = awaitedDestination ?: return
        val file = awaitedVideoFile
        awaitedDestination = null
        awaitedVideoFile = null
        // The destination prompt is hidden before the write starts.
        states.update { it.copy(awaitingDestination = null) }
        scope.launch {
            // A successful write is mapped to the chosen destination, so reportSave can offer that
            // location.
            reportSave(mediaSaver.writeTo(destination, media).map { destination }, media)
            // The fetched file is closed only after the write and its report are done. A failure
            // while closing is ignored and does not change the reported result.
            file?.let { runCatching { it.close() } }
        }
    }

    /**
     * Die gemerkte Speicherung verwerfen; eine bereits geholte Datei wird dabei geschlossen.
     */
    private fun releaseAwaitedSave() {
        awaitedDestination = null
        // Errors while closing are ignored so that the fields are still reset.
        awaitedVideoFile?.let { runCatching { it.close() } }
        awaitedVideoFile = null
    }

    fun onSaveDestinationCancelled() {
        releaseAwaitedSave()
        states.update { it.copy(awaitingDestination = null) }
    }

    /** Den angezeigten Hinweis schließen. */
    fun onNoteAcknowledged() {
        states.update { it.copy(note = null) }
    }

    /** Angebot verwerfen — nur der Hinweis verschwindet, die Datei bleibt gesichert. */
    fun onSavedFileOfferDismissed() {
        states.update { it.copy(savedFileOffer = null) }
    }

    /** Keine App kann die Datei öffnen — sage es, statt stillschweigend nichts zu tun. */
    fun onSavedFileNotOpenable() {
        // The offer is cleared together with setting the error, so the user cannot open the file
        // again.
        states.update {
            it.copy(
                error = "Auf diesem Gerät gibt es keine App, die diese Datei öffnen kann",
                savedFileOffer = null,
            )
        }
    }

    fun onErrorAcknowledged() {
        states.update { it.copy(error = null) }
    }

    fun onLeave() {
        // Wiedergaben anhalten und freigeben.
        voicePlayback.stop()
        videoPlayback.close()
        mediaGallery.close()

        // Eine ausstehende Speicherung verwerfen.
        releaseAwaitedSave()

        // Laufende Videokomprimierungen abbrechen.
        videoCompressions.cancelAll()

        // Vorgemerkte Videos und Dateien verwerfen.
        discardStagedVideo()
        discardGalleryVideos()
        discardStagedFile()

        // The field is cleared before closing, so a second onLeave returns here and the timeline
        // is closed only once. Later markNewestRead calls then skip markAsRead.
        val timeline = timeline ?: return
        this@TimelinePresenter.timeline = null
        timeline.close()
    }

    /** Das Ereignis zu einem Zeitstrahl-Treffer — nicht jeder Verweis lässt sich so auflösen. */
    private fun eventOf(target: EventRef): TimelineEvent? =
        states.value.messages
            .firstOrNull { it.event.ref == target }
            ?.event

    /**
     * Steht der Nutzer sichtbar am neuesten Eintrag dieses Raums, wird der Raum als gelesen markiert.
     */
    private var onScreen = false
    private var lastMarkedEventId: String? = null
    private var hasSeenNewest = false

    internal suspend fun markNewestReadIfFollowing() {
        // Marks only while the screen is shown, the newest entry has been seen and the view
        // follows the newest entry.
        if (!onScreen || !hasSeenNewest || !states.value.followNewest) return
        markNewestRead()
    }

    private suspend fun markNewestRead() {
        // With no messages there is nothing to mark.
        val id = states.value.messages.lastOrNull()?.event?.ref?.value ?: return
        if (id == lastMarkedEventId) return
        // The id is recorded before markAsRead runs. The same newest event is therefore never
        // marked twice, even when the first attempt failed.
        lastMarkedEventId = id
        val timeline = timeline
        if (timeline != null) {
            reportFailure(timeline.markAsRead(sendPublicReadReceipts))
        }

        // The room is reported as read even when no timeline is open and even when markAsRead
        // failed.
        roomReadSink.onRoomRead(roomId)
    }

    // Benachrichtigungen dieses Raums.
    fun onNotificationModeRequested() = roomNotification.open()

    fun onNotificationModeDismissed() = roomNotification.dismiss()

    fun onNotificationModeChosen(mode: RoomNotifyMode?) = roomNotification.choose(mode)

    /** Der Picker konnte keinen Ton liefern. */
    fun onRingtoneUnavailable() = roomNotification.ringtoneUnavailable()

    // Name, Thema und Favorit dieses Raums.

    fun onRoomDetailsRequested() = roomDetails.open()

    fun onRoomDetailsDismissed() = roomDetails.dismiss()

    fun onRoomNameDraftChanged(text: String) = roomDetails.nameDrafted(text)

    fun onRoomTopicDraftChanged(text: String) = roomDetails.topicDrafted(text)

    fun onRoomDetailsSaved() = roomDetails.save()

    fun onRoomFavouriteToggled() = roomDetails.favouriteToggled()

    /** Die gewählte Auto-Speichern-Einstellung übernehmen. */
    fun onRoomAutoSaveChosen(choice: RoomAutoSave) {
        // Without auto-save preferences the choice is dropped.
        val prefs = autoSavePreferences ?: return
        scope.launch { applyRoomAutoSave(prefs, this@TimelinePresenter, choice) }
    }

    fun onMediaGalleryRequested() = mediaGallery.open()

    fun onMediaGalleryNearEnd() = mediaGallery.nearEnd()

    /** Der Nutzer stößt das Nachladen erneut an. */
    fun onMediaGalleryRetry() = mediaGallery.retry()

    fun onMediaGalleryClosed() = mediaGallery.close()

    private fun reportSave(
        result: Result<String>,
        media: SavedMedia,
    ) {
        result.fold(
            onSuccess = { destination ->
                states.update {
                    // A saved file gets an open offer instead of a note, and any earlier note is
                    // cleared.
                    if (media is SavedFile) {
                        it.copy(
                            error = null,
                            note = null,
                            savedFileOffer = SavedFileOffer(location = destination, mimeType = media.mimeType),
                        )
                    } else {
                        it.copy(
                            error = null,
                            note = media.savedNote,
                        )
                    }
                }
            },
            onFailure = { reportSaveFailure(media.notSavedNote) },
        )
    }

    /** Der Sticker konnte nicht übernommen werden. */
    private fun reportAdoptionFailure() {
        states.update {
            it.copy(
                error = "Der Sticker ist nicht bei dir gelandet",
                note = null,
            )
        }
    }

    /** Zeigt den Grund, warum nicht gespeichert wurde. */
    internal fun reportSaveFailure(reason: String) {
        states.update { it.copy(error = reason, note = null) }
    }

    internal fun reportFailure(result: Result<*>) {
        // A successful result leaves the state untouched. A failure without a message falls back
        // to the generic text.
        result.exceptionOrNull()?.let { failure ->
            states.update {
                it.copy(
                    error = failure.message ?: "Das hat nicht funktioniert",
                )
            }
        }
    }

}
