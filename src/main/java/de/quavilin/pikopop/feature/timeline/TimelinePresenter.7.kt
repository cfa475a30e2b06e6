package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.SavedFile
import de.quavilin.pikopop.core.media.SavedMedia
import de.quavilin.pikopop.core.media.SavedMediaName
import de.quavilin.pikopop.core.media.SavedPhoto
import de.quavilin.pikopop.core.media.SavedVideo
import de.quavilin.pikopop.core.media.StickerAdoption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Timeline actions: cancelling and retrying uploads, attachment errors,
 * saving media through the platform [MediaSaver] and adopting stickers.
 */
class TimelinePresenter
constructor(
    private val repository: MatrixRepository,
    private val nowMillis: () -> Long,
    private val mediaSaver: MediaSaver,
) {
    // SupervisorJob keeps one failed save or upload action from cancelling the other coroutines on
    // this scope.
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private val states = MutableStateFlow(TimelineUiState())
    val state: StateFlow<TimelineUiState> = states.asStateFlow()
    private var timeline: RoomTimeline? = null

    /** Media waiting for the user to choose a destination. */
    private var awaitedDestination: SavedMedia? = null

    /** Decrypted file belonging to [awaitedDestination], if any. */
    private var awaitedVideoFile: MediaFile? = null

    fun onCancelUpload(id: String) {
        // Does nothing while no timeline is set; only a failed cancel result is reported.
        scope.launch { timeline?.cancelUpload(id)?.reportFailure() }
    }

    fun onRetryUpload(id: String) {
        scope.launch { timeline?.retryUpload(id)?.reportFailure() }
    }

    /** Shows [reason] as the attachment error. */
    fun onAttachmentFailed(reason: String) {
        states.update { it.copy(attachmentError = reason) }
    }

    /** Downloads the image and offers its bytes for saving as a photo. */
    fun onSavePhoto(image: MessageContent.Image) {
        // A missing source fails at once, before anything is launched.
        val source = image.source ?: return reportSaveFailure("Das Bild konnte nicht gespeichert werden")
        scope.launch {
            val bytes = (repository as MediaRepository).loadMedia(source).getOrElse { return@launch reportSaveFailure("Das Bild konnte nicht gespeichert werden") }
            val media = SavedPhoto(SavedMediaName.of(image, nowMillis()), SavedMediaName.mimeTypeOf(image), bytes)
            offerToSave(media)
        }
    }

    /** Loads the decrypted video as a file and offers it for saving. */
    fun onSaveVideo(video: MessageContent.Video) {
        val source = video.source ?: return reportSaveFailure("Das Video konnte nicht gespeichert werden")
        scope.launch {
            val file = (repository as MediaRepository).loadMediaAsFile(source).getOrElse { return@launch reportSaveFailure("Das Video konnte nicht gespeichert werden") }
            offerToSave(
                media = SavedVideo(SavedMediaName.of(video, nowMillis())),
                decrypted = file,
            )
        }
    }

    /** Downloads a file attachment and offers it for saving. */
    fun onSaveFile(file: MessageContent.FileAttachment) {
        val source = file.source ?: return reportSaveFailure("Die Datei konnte nicht gespeichert werden")
        scope.launch {
            val bytes = (repository as MediaRepository).loadMedia(source).getOrElse { return@launch reportSaveFailure("Die Datei konnte nicht gespeichert werden") }
            offerToSave(
                media = SavedFile(
                    fileName = SavedMediaName.of(file, nowMillis()),
                    mimeType = SavedMediaName.mimeTypeOf(file),
                    bytes = bytes,
                ),
            )
        }
    }

    /**
     * Saves [media] straight to the gallery, or, where the saver needs a
     * destination, keeps it (and [decrypted]) and asks the user for one.
     * After a direct save [decrypted] is closed.
     */
    private suspend fun offerToSave(
        media: SavedMedia,
        decrypted: MediaFile? = null,
    ) {
        // Without a destination step the save finishes here, so nothing is kept pending.
        if (!mediaSaver.needsDestination) {
            mediaSaver.saveToGallery(media).reportSave(media)
            // The decrypted file is closed after a direct save; a failure to close is swallowed so
            // it cannot replace the save report.
            decrypted?.let { runCatching { it.close() } }
            return
        }
        // Only one save can await a destination, so any earlier pending one is released before it
        // is overwritten.
        releaseAwaitedSave()
        awaitedDestination = media
        awaitedVideoFile = decrypted
        // The MIME type is sent only for file attachments; photos and videos pass null here.
        states.update { it.copy(mediaSaveRequest = MediaSaveRequest(media.fileName, media is SavedVideo, (media as? SavedFile)?.mimeType)) }
    }

    /** Downloads the sticker, uploads it and merges it into the user's own pack. */
    fun onAdoptSticker(sticker: MessageContent.Sticker) {
        val source = sticker.source ?: return reportAdoptionFailure()
        scope.launch {
            val bytes = (repository as MediaRepository).loadMedia(source).getOrElse { return@launch reportAdoptionFailure() }
            // A non-null refusal, for example a sticker above maxUploadBytes, stops adoption
            // before upload and clears any stale adoption outcome.
            StickerAdoption.refusal(bytes.size, states.value.maxUploadBytes)?.let { reason ->
                states.update { it.copy(attachmentError = reason, adoptionOutcome = null) }
                return@launch
            }
            val mxc = repository.uploadStickerImage(bytes, StickerAdoption.mimeTypeOf(sticker, bytes)).getOrElse { return@launch reportAdoptionFailure() }
            val draft = StickerAdoption.draftOf(sticker, bytes, mxc)
            val write = repository.editUserPack(PackEdit.MergeImages(listOf(draft))).getOrElse { return@launch reportAdoptionFailure() }
            val outcome = StickerAdoption.outcome(write, draft.shortcode)
            // A null outcome counts as a failed adoption; on success the previous attachment error
            // is cleared.
            if (outcome == null) reportAdoptionFailure() else states.update { it.copy(attachmentError = null, adoptionOutcome = outcome) }
        }
    }
}
