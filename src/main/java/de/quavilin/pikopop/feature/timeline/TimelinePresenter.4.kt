package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.ImagePreferences
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.media.OutgoingVideoFactory
import de.quavilin.pikopop.core.media.OutgoingVideoRules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimelinePresenter(
    var timeline: RoomTimeline?,
    private val sender: OutgoingMessageSender,
    private val scope: CoroutineScope,
    private val imagePreferences: ImagePreferences,
    private val states: MutableStateFlow<TimelineUiState>,
    private val stagedImages: StagedImages,
) {
    val state: StateFlow<TimelineUiState> = states.asStateFlow()

    fun onSharedText(text: String) {
        // Blank shared text leaves the draft unchanged.
        if (text.isBlank()) return
        states.update {
            // Joins the trimmed draft and shared text with one space and drops blank parts. For
            // example, draft " hi " and text "there " give "hi there", and an empty draft gives
            // just "there".
            it.copy(composer = it.composer.typed(listOf(it.composer.draft.trim(), text.trim()).filter(String::isNotBlank).joinToString(" ")))
        }
    }

    fun onImagesStaged(images: List<OutgoingImage>) {
        stagedImages.stage(images)
    }

    fun onCompressImagesChanged(enabled: Boolean) {
        // Fehler beim Speichern der Einstellung werden bewusst verschluckt.
        scope.launch { runCatching { imagePreferences.setCompressImages(enabled) } }
    }

    /** Merkt sich den Schluessel als aufgedecktes Medium. */
    fun onMediaRevealed(key: String) {
        states.update { it.copy(revealedMedia = it.revealedMedia + key) }
    }

    fun onStagedCaptionChanged(id: String, caption: String) {
        stagedImages.caption(id, caption)
    }

    fun onStagedVeilChanged(id: String, enabled: Boolean) {
        stagedImages.veil(id, enabled)
    }

    fun onRetryPending(id: String) {
        // Both a failed Result from retry and an exception thrown by it end up as a failure and
        // are reported.
        scope.launch { runCatching { sender.retry(id) }.getOrElse { Result.failure(it) }.reportFailure() }
    }

    fun onDiscardPending(id: String) {
        // Unlike retry, a failed discard is swallowed and not reported.
        scope.launch { runCatching { sender.discard(id) } }
    }

    fun onToggleReaction(target: EventRef, key: String) {
        scope.launch { timeline?.toggleReaction(target, key)?.reportFailure() }
    }

    fun onSendImage(image: OutgoingImage) {
        askForJumpToNewest()

        scope.launch { timeline?.sendImage(image)?.reportFailure() }
    }

    fun onDiscardSend(target: EventRef) {
        scope.launch { timeline?.discard(target)?.reportFailure() }
    }

    /**
     * Nimmt ein ausgewaehltes Video entgegen. Wird es abgelehnt oder ist kein
     * Raum geoeffnet, wird es verworfen und ein Hinweis gesetzt; sonst wird es
     * als vorgemerktes Video uebernommen.
     */
    fun onVideoPicked(video: OutgoingVideo) {
        // The refusal is checked before the room, so a refused video is always discarded with the
        // rule's own message.
        OutgoingVideoRules.uploadRefusal(video, states.value.videoQuality, states.value.maxUploadBytes)?.let { refusal ->
            OutgoingVideoFactory.discard(video)
            states.update { it.copy(uploadRefusal = refusal) }
            return
        }

        if (timeline == null) {
            OutgoingVideoFactory.discard(video)
            states.update { it.copy(uploadRefusal = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist") }
            return
        }

        // Ein zuvor vorgemerktes Video wird verworfen und durch das neue ersetzt.
        states.value.stagedVideo?.let { replaced -> OutgoingVideoFactory.discard(replaced.original) }
        states.update { it.copy(stagedVideo = StagedVideo(video)) }
    }

}
