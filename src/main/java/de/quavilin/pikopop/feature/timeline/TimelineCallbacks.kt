package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.media.VoiceSpeed

import java.io.File

/**
 * Every user intent the timeline screen can emit, bundled into one object handed to the screen.
 *
 * [onDraftChanged], [onRoomNameDraftChanged], [onRoomTopicDraftChanged] and
 * [onPollDraftChanged] hand over one complete draft snapshot per change.
 */
data class TimelineCallbacks(
    val onBack: () -> Unit,
    val onDraftChanged: (String) -> Unit,
    val onSend: () -> Unit,
    val onCancelComposerMode: () -> Unit,
    val onReply: (EventRef) -> Unit,
    val onEdit: (EventRef) -> Unit,
    val onDeleteRequested: (EventRef) -> Unit,
    val onDeleteConfirmed: () -> Unit,
    val onDeleteDismissed: () -> Unit,
    val onRetrySend: (EventRef) -> Unit,
    val onDiscardSend: (EventRef) -> Unit,
    val onToggleReaction: (EventRef, String) -> Unit,
    val onReachedTop: () -> Unit,
    val onRetryPagination: () -> Unit,
    val onNewestVisible: () -> Unit,
    val onScrolledAwayFromNewest: () -> Unit,
    val onImagesStaged: (List<OutgoingImage>) -> Unit,
    val onMediaRevealed: (String) -> Unit,
    // Cancel one in-flight upload, by its id.
    val onCancelUpload: (String) -> Unit,
    // Re-attempt one failed upload, by its id.
    val onRetryUpload: (String) -> Unit,
    // Cancel one staged image that is still being compressed, by its id.
    val onCancelCompression: (String) -> Unit,
    val onAttachmentFailed: (String) -> Unit,
    val onStickerRequested: () -> Unit,
    val onStickerReplyRequested: (EventRef) -> Unit,
    val onStickerReactionRequested: (EventRef) -> Unit,
    // Dismiss the error alert.
    val onErrorAcknowledged: () -> Unit,
    // Dismiss the informational note.
    val onNoteAcknowledged: () -> Unit,
    val onSavePhoto: (MessageContent.Image) -> Unit,
    val onSaveVideo: (MessageContent.Video) -> Unit,
    val onSaveFile: (MessageContent.FileAttachment) -> Unit,
    val onSavedFileOfferDismissed: () -> Unit,
    val onSavedFileNotOpenable: () -> Unit,
    // Adopt a received sticker into the user's own sticker collection.
    val onAdoptSticker: (MessageContent.Sticker) -> Unit,
    // The chooser returned a destination for the pending save.
    val onSaveDestinationChosen: (String) -> Unit,
    // The save chooser was cancelled without choosing a destination.
    val onSaveDestinationCancelled: () -> Unit,
    // Asks what blocks one specific undecryptable event.
    val onExplainUndecryptable: (EventRef) -> Unit,
    val onExplanationDismissed: () -> Unit,
    val onRetryDecryption: () -> Unit,
    val onRetryReplyDetails: (EventRef) -> Unit,
    val onVerifyThisSession: () -> Unit,
    val onSetUpKeyBackup: () -> Unit,
    val onVerifySender: (String) -> Unit,
    // Confirm or dismiss the prompt shown before sending to unverified devices.
    val onUnverifiedSendConfirmed: () -> Unit,
    val onUnverifiedSendDismissed: () -> Unit,
    // Per-room notification controls.
    val onNotificationModeRequested: () -> Unit,
    val onNotificationModeDismissed: () -> Unit,
    val onNotificationModeChosen: (RoomNotifyMode?) -> Unit,
    val onRingtoneRequested: () -> Unit,
    // Room details dialog.
    val onRoomDetailsRequested: () -> Unit,
    val onRoomDetailsDismissed: () -> Unit,
    val onRoomNameDraftChanged: (String) -> Unit,
    val onRoomTopicDraftChanged: (String) -> Unit,
    val onRoomDetailsSaved: () -> Unit,
    val onRoomFavouriteToggled: () -> Unit,
    val onRoomAutoSaveChosen: (RoomAutoSave) -> Unit,
    // Media gallery view.
    val onMediaGalleryRequested: () -> Unit,
    val onChatBackgroundRequested: () -> Unit,
    val onMediaGalleryClosed: () -> Unit,
    val onMediaGalleryNearEnd: () -> Unit,
    val onMediaGalleryRetry: () -> Unit,
    // Retries / discards a pending gallery upload, by its id.
    val onRetryPending: (String) -> Unit,
    val onDiscardPending: (String) -> Unit,
    val onGalleryPicked: (GallerySelection) -> Unit,
    val onGalleryVideoCaptionChanged: (String, String) -> Unit,
    val onGalleryVideoVeilChanged: (String, Boolean) -> Unit,
    val onSendStagedMedia: () -> Unit,
    val onDiscardStagedMedia: () -> Unit,
    val onStagedVideoCaptionChanged: (String) -> Unit,
    val onStagedVideoVeilChanged: (Boolean) -> Unit,
    val onSendStagedVideo: () -> Unit,
    val onDiscardStagedVideo: () -> Unit,
    val onFilePicked: (OutgoingFile) -> Unit,
    val onStagedFileCaptionChanged: (String) -> Unit,
    val onSendStagedFile: () -> Unit,
    val onDiscardStagedFile: () -> Unit,
    val onLocationRequested: (LocationPrecision) -> Unit,
    val onLocationPermissionDenied: () -> Unit,
    val onSendLocation: () -> Unit,
    val onLocationDismissed: () -> Unit,
    val onLocationRetried: () -> Unit,
    val onScreenResumed: () -> Unit,
    val onScreenPaused: () -> Unit,
    val onLiveLocationRequested: (LocationPrecision) -> Unit,
    val onLiveLocationDurationChosen: (LiveLocationDuration) -> Unit,
    val onStartLiveLocation: () -> Unit,
    val onLiveLocationDismissed: () -> Unit,
    val onStopLiveLocation: () -> Unit,
    val onOwnPositionWanted: (LocationPrecision) -> Unit,
    val onPollRequested: () -> Unit,
    val onPollDraftChanged: (PollDraft) -> Unit,
    val onSendPoll: () -> Unit,
    val onPollDismissed: () -> Unit,
    val onPollVote: (EventRef, String) -> Unit,
    val onPollEndRequested: (EventRef) -> Unit,
    val onPollEndConfirmed: () -> Unit,
    val onPollEndDismissed: () -> Unit,
    // Per staged image caption and veil changes.
    val onStagedCaptionChanged: (String, String) -> Unit,
    val onStagedVeilChanged: (String, Boolean) -> Unit,
    val onCompressImagesChanged: (Boolean) -> Unit,
    val onVideoPicked: (OutgoingVideo) -> Unit,
    // Opens / closes the video player.
    val onVideoOpened: (MessageContent.Video) -> Unit,
    val onVideoClosed: () -> Unit,
    // Starts or stops playback of one voice bubble's audio.
    val onToggleVoice: (String, MediaRef) -> Unit,
    // Sets the voice-message player's playback speed.
    val onVoiceSpeed: (VoiceSpeed) -> Unit,
    // Seeks one voice bubble's audio from its progress bar.
    val onSeekVoice: (String, MediaRef, Float) -> Unit,
    val onToggleRecordingReview: (File) -> Unit,
    val onVoiceRecorded: (OutgoingVoiceMessage) -> Unit,
)
