/*
 * Wraps one TimelinePresenter in an Android ViewModel and gives the screen its state flow and its
 * event entry points. On construction, the room id is read from the saved state, and every
 * injected dependency is handed to the presenter together with viewModelScope. Each public
 * on-method then forwards its arguments unchanged to the presenter method of the same name.
 * onCleared is the exception, because it maps to onLeave. The ViewModel stores no state of its
 * own, so every multi-step flow (confirm, dismiss, retry) is tracked by the presenter between
 * calls.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.ImagePreferences
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.TimelinePreferences
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import de.quavilin.pikopop.core.media.ImageCompressor
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.VideoCompressor
import de.quavilin.pikopop.core.media.VoicePlayback
import de.quavilin.pikopop.core.media.VoiceSpeed

import java.io.File

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/**
 * Hält den [TimelinePresenter] in einem ViewModel.
 *
 * Entscheidungen liegen im [TimelinePresenter]; hier wird nur verdrahtet.
 */
@HiltViewModel
class TimelineViewModel
    /**
     * Hilt supplies every parameter, and the SavedStateHandle carries the screen's navigation
     * arguments. None of the parameters is kept as a field; each is used only to build the
     * presenter below. A new dependency therefore has to be added both here and to the
     * TimelinePresenter call.
     */
    @Inject
    constructor(
        savedStateHandle: SavedStateHandle,
        repository: MatrixRepository,
        securityPreferences: SecurityPreferences,
        sender: OutgoingMessageSender,
        imagePreferences: ImagePreferences,
        compressor: ImageCompressor,
        videoPreferences: VideoPreferences,
        videoCompressor: VideoCompressor,
        voicePlayback: VoicePlayback,
        roomReadSink: RoomReadSink,
        mediaSaver: MediaSaver,
        timelinePreferences: TimelinePreferences,
        locationSource: PlatformLocationSource,
        liveLocationLauncher: LiveLocationLauncher,
        autoSavePreferences: AutoSavePreferences,
    ) : ViewModel() {
        // Built once per ViewModel instance, so the presenter and its state outlive configuration
        // changes along with the ViewModel. The room id is read only at this point. If the
        // "roomId" key is absent, construction throws IllegalArgumentException and no ViewModel is
        // created. The arguments are named, so their order need not match the constructor's.
        private val presenter: TimelinePresenter =
                TimelinePresenter(
                        roomId = savedStateHandle.get<String>("roomId") ?: throw IllegalArgumentException("Raum-Id fehlt"),
                        repository = repository,
                        securityPreferences = securityPreferences,
                        sender = sender,
                        scope = viewModelScope,
                        imagePreferences = imagePreferences,
                        compressor = compressor,
                        videoPreferences = videoPreferences,
                        videoCompressor = videoCompressor,
                        roomReadSink = roomReadSink,
                        voicePlayback = voicePlayback,
                        mediaSaver = mediaSaver,
                        timelinePreferences = timelinePreferences,
                        locationSource = locationSource,
                        liveLocationLauncher = liveLocationLauncher,
                        autoSavePreferences = autoSavePreferences,
                )

        // The very StateFlow the presenter exposes, not a derived one. Anything the presenter
        // emits reaches the screen directly.
        val state: StateFlow<TimelineUiState> = presenter.state

        // onReachedTop and onRetryPagination both forward straight to the presenter. Any guarding
        // against repeated top-of-list calls or overlapping page loads must live there, because
        // nothing is filtered here.
        fun onReachedTop() = presenter.onReachedTop()

        fun onRetryPagination() = presenter.onRetryPagination()

        // These two scroll signals arrive as separate calls without a position value. The
        // presenter alone decides what being away from the newest item means.
        fun onScrolledAwayFromNewest() = presenter.onScrolledAwayFromNewest()

        fun onNewestVisible() = presenter.onNewestVisible()

        fun onDraftChanged(value: String) = presenter.onDraftChanged(value)

        fun onSend() = presenter.onSend()

        fun onReply(target: EventRef) = presenter.onReply(target)

        fun onEdit(target: EventRef) = presenter.onEdit(target)

        fun onComposerCancelled() = presenter.onComposerCancelled()

        // Deletion spans three calls: request with a target, then confirm or dismiss without one.
        // The confirm call therefore depends on the presenter still holding the target from the
        // earlier request.
        fun onDeleteRequested(target: EventRef) = presenter.onDeleteRequested(target)

        fun onDeleteDismissed() = presenter.onDeleteDismissed()

        fun onDeleteConfirmed() = presenter.onDeleteConfirmed()

        // Failed events are addressed by EventRef here, while pending items further down are
        // addressed by a plain String id. The ViewModel passes each form through as-is and never
        // converts one into the other.
        fun onRetrySend(target: EventRef) = presenter.onRetrySend(target)

        fun onDiscardSend(target: EventRef) = presenter.onDiscardSend(target)

        fun onRetryPending(id: String) = presenter.onRetryPending(id)

        fun onDiscardPending(id: String) = presenter.onDiscardPending(id)

        fun onSharedText(text: String) = presenter.onSharedText(text)

        fun onImagesStaged(images: List<OutgoingImage>) =
                presenter.onImagesStaged(images)

        // Gallery, staged-image, staged-video and staged-file edits each name their target
        // differently: by id for gallery and staged images, and without an id for the single
        // staged video or file. Every one is passed to the presenter unchanged.
        fun onGalleryPicked(selection: GallerySelection) = presenter.onGalleryPicked(selection)

        fun onGalleryVideoCaptionChanged(id: String, caption: String) =
                presenter.onGalleryVideoCaptionChanged(id, caption)

        fun onGalleryVideoVeilChanged(id: String, enabled: Boolean) =
                presenter.onGalleryVideoVeilChanged(id, enabled)

        fun onSendStagedMedia() = presenter.onSendStagedMedia()

        fun onDiscardStagedMedia() = presenter.onDiscardStagedMedia()

        fun onStagedVideoCaptionChanged(caption: String) = presenter.onStagedVideoCaptionChanged(caption)

        fun onStagedVideoVeilChanged(enabled: Boolean) = presenter.onStagedVideoVeilChanged(enabled)

        fun onSendStagedVideo() = presenter.onSendStagedVideo()

        fun onDiscardStagedVideo() = presenter.onDiscardStagedVideo()

        fun onCompressImagesChanged(enabled: Boolean) = presenter.onCompressImagesChanged(enabled)

        fun onMediaRevealed(key: String) = presenter.onMediaRevealed(key)

        fun onStagedCaptionChanged(id: String, caption: String) =
                presenter.onStagedCaptionChanged(id, caption)

        fun onStagedVeilChanged(id: String, enabled: Boolean) = presenter.onStagedVeilChanged(id, enabled)

        fun onToggleReaction(target: EventRef, key: String) =
                presenter.onToggleReaction(target, key)

        fun onSendImage(image: OutgoingImage) =
                presenter.onSendImage(image)

        fun onFilePicked(file: OutgoingFile) =
                presenter.onFilePicked(file)

        fun onLocationRequested(precision: LocationPrecision) =
                presenter.onLocationRequested(precision)

        fun onLocationPermissionDenied() = presenter.onLocationPermissionDenied()

        fun onSendLocation() = presenter.onSendLocation()

        fun onLocationDismissed() = presenter.onLocationDismissed()

        fun onLocationRetried() = presenter.onLocationRetried()

        // Screen resume and pause reach the presenter only through these calls. If the screen
        // stops sending them, the presenter receives no lifecycle signal from this class.
        fun onScreenResumed() = presenter.onScreenResumed()

        fun onScreenPaused() = presenter.onScreenPaused()

        // Live sharing goes through the injected LiveLocationLauncher. When that binding is
        // UnavailableLiveLocationLauncher, its launch always returns a failure and its
        // sharingRooms stays an empty set.
        fun onLiveLocationRequested(precision: LocationPrecision) =
                presenter.onLiveLocationRequested(precision)

        fun onLiveLocationDurationChosen(duration: LiveLocationDuration) =
                presenter.onLiveLocationDurationChosen(duration)

        fun onStartLiveLocation() = presenter.onStartLiveLocation()

        fun onLiveLocationDismissed() = presenter.onLiveLocationDismissed()

        fun onStopLiveLocation() = presenter.onStopLiveLocation()

        fun onOwnPositionWanted(precision: LocationPrecision) =
                presenter.onOwnPositionWanted(precision)

        fun onPollRequested() = presenter.onPollRequested()

        fun onPollDraftChanged(draft: PollDraft) =
                presenter.onPollDraftChanged(draft)

        fun onSendPoll() = presenter.onSendPoll()

        fun onPollDismissed() = presenter.onPollDismissed()

        fun onPollVote(target: EventRef, answerId: String) = presenter.onPollVote(target, answerId)

        // Ending a poll follows the same pattern as deletion. The request carries the target,
        // while confirm and dismiss carry nothing, so the presenter keeps the target between the
        // calls.
        fun onPollEndRequested(target: EventRef) = presenter.onPollEndRequested(target)

        fun onPollEndConfirmed() = presenter.onPollEndConfirmed()

        fun onPollEndDismissed() = presenter.onPollEndDismissed()

        fun onStagedFileCaptionChanged(caption: String) = presenter.onStagedFileCaptionChanged(caption)

        fun onSendStagedFile() = presenter.onSendStagedFile()

        fun onDiscardStagedFile() = presenter.onDiscardStagedFile()

        fun onVideoPicked(video: OutgoingVideo) =
                presenter.onVideoPicked(video)

        fun onVideoOpened(content: MessageContent.Video) =
                presenter.onVideoOpened(content)

        fun onVideoClosed() = presenter.onVideoClosed()

        // Voice playback and seeking identify a clip by a String key. The MediaRef may be null and
        // is forwarded as null. The fraction for seeking is passed on without any range check
        // here.
        fun onToggleVoice(key: String, media: MediaRef?) =
                presenter.onToggleVoice(key, media)

        fun onVoiceSpeed(speed: VoiceSpeed) = presenter.onVoiceSpeed(speed)

        fun onSeekVoice(key: String, media: MediaRef?, fraction: Float) =
                presenter.onSeekVoice(key, media, fraction)

        fun onToggleRecordingReview(file: File) = presenter.onToggleRecordingReview(file)

        fun onVoiceRecorded(voice: OutgoingVoiceMessage) =
                presenter.onVoiceRecorded(voice)

        fun onCancelUpload(id: String) = presenter.onCancelUpload(id)

        fun onCancelCompression(id: String) = presenter.onCancelCompression(id)

        fun onRetryUpload(id: String) = presenter.onRetryUpload(id)

        fun onAttachmentFailed(reason: String) = presenter.onAttachmentFailed(reason)

        fun onErrorAcknowledged() = presenter.onErrorAcknowledged()

        fun onNoteAcknowledged() = presenter.onNoteAcknowledged()

        // The photo, video and file saves, the destination choice or cancel, and the
        // saved-file-offer callbacks are separate entry points. Any link between a save and its
        // later destination choice exists only inside the presenter.
        fun onSavePhoto(
            image: MessageContent.Image,
        ) = presenter.onSavePhoto(image)

        fun onSaveVideo(
            video: MessageContent.Video,
        ) = presenter.onSaveVideo(video)

        fun onSaveFile(
            file: MessageContent.FileAttachment,
        ) = presenter.onSaveFile(file)

        fun onSavedFileOfferDismissed() = presenter.onSavedFileOfferDismissed()

        fun onSavedFileNotOpenable() = presenter.onSavedFileNotOpenable()

        fun onAdoptSticker(sticker: MessageContent.Sticker) =
                presenter.onAdoptSticker(sticker)

        fun onSaveDestinationChosen(destination: String) = presenter.onSaveDestinationChosen(destination)

        fun onSaveDestinationCancelled() = presenter.onSaveDestinationCancelled()

        fun onRoomDetailsRequested() = presenter.onRoomDetailsRequested()

        fun onRoomDetailsDismissed() = presenter.onRoomDetailsDismissed()

        fun onRoomNameDraftChanged(text: String) = presenter.onRoomNameDraftChanged(text)

        fun onRoomTopicDraftChanged(text: String) = presenter.onRoomTopicDraftChanged(text)

        fun onRoomDetailsSaved() = presenter.onRoomDetailsSaved()

        fun onRoomFavouriteToggled() = presenter.onRoomFavouriteToggled()

        // The auto-save choice for this room is passed straight through. The room id is not
        // repeated here because the presenter already holds it.
        fun onRoomAutoSaveChosen(choice: RoomAutoSave) =
                presenter.onRoomAutoSaveChosen(choice)

        fun onMediaGalleryRequested() = presenter.onMediaGalleryRequested()

        fun onMediaGalleryNearEnd() = presenter.onMediaGalleryNearEnd()

        fun onMediaGalleryRetry() = presenter.onMediaGalleryRetry()

        fun onMediaGalleryClosed() = presenter.onMediaGalleryClosed()

        fun onNotificationModeRequested() = presenter.onNotificationModeRequested()

        fun onNotificationModeDismissed() = presenter.onNotificationModeDismissed()

        // A null mode is a valid argument and is forwarded as null. What null selects is decided
        // by the presenter.
        fun onNotificationModeChosen(mode: RoomNotifyMode?) = presenter.onNotificationModeChosen(mode)

        fun onRingtoneUnavailable() = presenter.onRingtoneUnavailable()

        fun onStickerRequested() = presenter.onStickerRequested()

        fun onStickerReplyRequested(target: EventRef) = presenter.onStickerReplyRequested(target)

        fun onStickerReactionRequested(target: EventRef) =
                presenter.onStickerReactionRequested(target)

        fun onStickerPickerDismissed() = presenter.onStickerPickerDismissed()

        // The sticker picker can be opened for a new message, a reply or a reaction, yet
        // onStickerPicked takes only the sticker. The presenter must therefore remember which of
        // the three requests opened the picker.
        fun onStickerPicked(sticker: Sticker) = presenter.onStickerPicked(sticker)

        // Confirming or dismissing an unverified send carries no arguments. Whatever message is
        // waiting is held by the presenter.
        fun onUnverifiedSendConfirmed() = presenter.onUnverifiedSendConfirmed()

        fun onUnverifiedSendDismissed() = presenter.onUnverifiedSendDismissed()

        fun onExplainUndecryptable(target: EventRef) = presenter.onExplainUndecryptable(target)

        fun onExplanationDismissed() = presenter.onExplanationDismissed()

        fun onRetryDecryption() = presenter.onRetryDecryption()

        fun onRetryReplyDetails(target: EventRef) = presenter.onRetryReplyDetails(target)

        // The lifecycle library cancels viewModelScope before calling onCleared. By the time
        // onLeave runs, the presenter's coroutines in that scope are already cancelled.
        override fun onCleared() = presenter.onLeave()
    }
