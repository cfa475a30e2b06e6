package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.media.OutgoingFileFactory
import de.quavilin.pikopop.core.media.OutgoingFileRules
import de.quavilin.pikopop.core.media.OutgoingVideoFactory
import de.quavilin.pikopop.core.media.OutgoingVideoRules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the timeline UI state and stages picked media; sends run in [scope] after staging is
 * cleared.
 */
class TimelinePresenter(
    private val scope: CoroutineScope,
) {

    /**
     * The open room, supplied once the timeline has been opened. Sending needs it; while it is
     * null, picked media is discarded and an error is shown instead.
     */
    internal var timeline: RoomTimeline? = null

    internal val states = MutableStateFlow(TimelineUiState())

    private val state: StateFlow<TimelineUiState> = states.asStateFlow()

    /**
     * Staged images are kept apart from the UI state. Every terminal path must
     * [StagedImages.discard] them.
     */
    internal val stagedImages = StagedImages()

    /**
     * Does nothing when no video is staged.
     */
    fun onStagedVideoCaptionChanged(caption: String) {
        states.update { current ->
            current.copy(stagedVideo = current.stagedVideo?.copy(caption = caption))
        }
    }

    fun onStagedVideoVeilChanged(enabled: Boolean) {
        states.update { current ->
            current.copy(stagedVideo = current.stagedVideo?.copy(veil = enabled))
        }
    }

    fun onSendStagedVideo() {
        // The staged video is taken out of the state before the room check, so the no-room path
        // must discard its original itself.
        val staged = states.value.stagedVideo ?: return
        // Close the composer before the upload itself starts.
        states.update { it.copy(stagedVideo = null) }
        val open = timeline
        if (open == null) {
            OutgoingVideoFactory.discard(staged.original)
            states.update {
                it.copy(
                    error = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist",
                )
            }
            return
        }
        scope.launch { sendStaged(open, staged) }
    }

    fun onDiscardStagedVideo() {
        discardStagedVideo()
    }

    private fun discardStagedVideo() {
        val staged = states.value.stagedVideo ?: return
        states.update { it.copy(stagedVideo = null) }
        OutgoingVideoFactory.discard(staged.original)
    }

    fun onGalleryPicked(selection: GallerySelection) {
        // Images are staged before the room check, so they stay staged even when the videos below
        // are discarded for lack of a room.
        stagedImages.stage(selection.images)

        if (selection.videos.isEmpty()) return
        val open: RoomTimeline? = timeline
        if (open == null) {
            selection.videos.forEach(OutgoingVideoFactory::discard)
            states.update {
                it.copy(
                    error = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist",
                )
            }
            return
        }

        // Each video is checked against the current quality and upload limit; a null refusal means
        // it is accepted.
        val candidates = selection.videos.map { video ->
            video to OutgoingVideoRules.uploadRefusal(
                video,
                states.value.videoQuality,
                states.value.maxUploadBytes,
            )
        }

        // A refused candidate never becomes a selected item, so it is discarded right away.
        val acceptedVideos = candidates.mapNotNull { (video, refusal) ->
            video.takeIf { refusal == null }
        }
        candidates.forEach { (video, refusal) ->
            if (refusal != null) OutgoingVideoFactory.discard(video)
        }
        states.update {
            it.copy(
                galleryVideos = it.galleryVideos + acceptedVideos.map { video ->
                    StagedVideo(original = video)
                },
            )
        }

        // All refusals are merged into one error, and the error is only set when that merge yields
        // a message.
        PickedMedia.refusalOf(candidates.mapNotNull { (_, refusal) -> refusal })?.let { refusal ->
            states.update { it.copy(error = refusal) }
        }
    }

    /**
     * Only the video with a matching id changes; an unknown id leaves the list as it is.
     */
    fun onGalleryVideoCaptionChanged(id: String, caption: String) {
        states.update { current ->
            current.copy(
                galleryVideos = current.galleryVideos.map { video ->
                    if (video.id == id) video.copy(caption = caption) else video
                },
            )
        }
    }

    fun onGalleryVideoVeilChanged(id: String, enabled: Boolean) {
        states.update { current ->
            current.copy(
                galleryVideos = current.galleryVideos.map { video ->
                    if (video.id == id) video.copy(veil = enabled) else video
                },
            )
        }
    }

    fun onSendStagedMedia() {
        // Images and videos are read before the staging is cleared below, so the launched send
        // works on this snapshot.
        val images = states.value.stagedImages
        val videos = states.value.galleryVideos
        val selection = states.value
        if (!selection.stagedMediaOpen || !selection.stagedSendReady) return
        val open = timeline
        // Unlike the other no-room paths, this one keeps the staged images and gallery videos, so
        // nothing is discarded and they stay in the state.
        if (open == null) {
            // Video wording is used only when no images are staged, even if videos and images are
            // both present.
            val message = if (images.isEmpty()) {
                "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist"
            } else {
                "Das Bild wurde nicht gesendet, weil der Raum nicht geöffnet ist"
            }
            states.update { it.copy(error = message) }
            return
        }
        val compressed = states.value.compressImages

        // Clear the staging before the send starts.
        stagedImages.discard()
        states.update {
            it.copy(
                galleryVideos = emptyList(),
            )
        }
        askForJumpToNewest()
        scope.launch { sendStagedMedia(images, videos, compressed, open) }
    }

    fun onDiscardStagedMedia() {
        stagedImages.discard()
        discardGalleryVideos()
    }

    private fun discardGalleryVideos() {
        val videos = states.value.galleryVideos
        states.update { it.copy(galleryVideos = emptyList()) }
        videos.forEach { OutgoingVideoFactory.discard(it.original) }
    }

    fun onFilePicked(file: OutgoingFile) {
        // The size check runs before the room check, so an oversized file is refused and discarded
        // whether or not a room is open.
        val refusal = OutgoingFileRules.refusal(file.sizeBytes, states.value.maxUploadBytes)
        if (refusal != null) {
            OutgoingFileFactory.discard(file)
            states.update { it.copy(error = refusal) }
            return
        }
        val open = timeline
        if (open == null) {
            OutgoingFileFactory.discard(file)
            states.update {
                it.copy(
                    error = "Die Datei wurde nicht gesendet, weil der Raum nicht geöffnet ist",
                )
            }
            return
        }
        // The previously staged file is replaced, so its temp file is discarded.
        states.value.stagedFile?.let { superseded -> OutgoingFileFactory.discard(superseded.original) }
        states.update { it.copy(stagedFile = StagedFile(file)) }
    }

    fun onStagedFileCaptionChanged(caption: String) {
        states.update { current ->
            current.copy(stagedFile = current.stagedFile?.copy(caption = caption))
        }
    }

}
