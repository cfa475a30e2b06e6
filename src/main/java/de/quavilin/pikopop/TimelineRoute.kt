/*
 * Connects the timeline screen for one room to its view models and the app's navigation callbacks.
 * Three Hilt view models feed it: the timeline's own state, the chat background state and the
 * sticker picker state, each collected with lifecycle awareness. A share staged elsewhere is
 * handed over here once the displayed room matches its target, and the caller is told when that
 * has happened. Almost every screen callback forwards straight to a timeline view model method,
 * and navigation requests go back out through the function's parameters. The sticker picker sheet
 * is drawn on top only while the timeline state asks for it.
 */
package de.quavilin.pikopop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import android.net.Uri
import de.quavilin.pikopop.chatbackground.ChatBackgroundViewModel
import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.matrix.link.IncomingShare
import de.quavilin.pikopop.core.media.OutgoingImageFactory
import de.quavilin.pikopop.feature.sticker.StickerPickerCallbacks
import de.quavilin.pikopop.feature.sticker.StickerPickerSheet
import de.quavilin.pikopop.feature.sticker.StickerPickerViewModel
import de.quavilin.pikopop.feature.timeline.TimelineCallbacks
import de.quavilin.pikopop.feature.timeline.TimelineScreen
import de.quavilin.pikopop.feature.timeline.TimelineViewModel
import de.quavilin.pikopop.push.RoomRingtone

/**
 * Renders the timeline for the room its view model resolves, applying any parked share once and
 * forwarding navigation requests to the caller. eventId is passed through unchanged as the event
 * the screen should focus.
 */
@Composable
fun TimelineRoute(
    share: StagedShare?,
    onStagedShareHandled: () -> Unit,
    onShareProblem: (String) -> Unit,
    onBack: () -> Unit,
    onVerifyThisSession: () -> Unit,
    onVerifySender: (userId: String) -> Unit,
    onSetUpKeyBackup: () -> Unit,
    onOpenChatBackground: (roomId: String) -> Unit,
    eventId: String?,
) {
    // Each hiltViewModel call resolves its own view model type from the current owner, so the
    // timeline, background and picker view models share no state except through the callbacks
    // wired below.
    val viewModel: TimelineViewModel = hiltViewModel()
    // Collection pauses while the lifecycle is below started, so state reads here reflect the
    // latest value only while the screen is visible.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Chat-Hintergrund: der Screen bekommt ihn nur zum Zeichnen.
    val backgroundViewModel: ChatBackgroundViewModel = hiltViewModel()
    val backgroundState by backgroundViewModel.state.collectAsStateWithLifecycle()
    // The picker state is collected even while the sheet is closed, so opening the sheet shows
    // whatever the picker view model last held.
    val pickerViewModel: StickerPickerViewModel = hiltViewModel()
    val pickerState by pickerViewModel.state.collectAsStateWithLifecycle()
    // The context supplies the content resolver and cache directory for staging shared images, and
    // is handed to the room ringtone opener.
    val context = LocalContext.current
    // Geparkten Share übernehmen, sobald er zum angezeigten Raum passt –
    // auch nach einem Raumwechsel.
    LaunchedEffect(share, state.roomId) {
        // With no share, the effect returns before onStagedShareHandled, so nothing is reported as
        // consumed.
        val pending = share ?: return@LaunchedEffect
        // A share for another room is left untouched and the caller keeps it parked; because
        // state.roomId is a key, the effect runs again once the room id changes.
        if (pending.roomId != state.roomId) return@LaunchedEffect
        when (val shared = pending.share) {
            is IncomingShare.Text -> viewModel.onSharedText(shared.text)
            is IncomingShare.Images -> {
                // Each URI is staged separately and failures turn into null and are dropped, so
                // three shared URIs with one unreadable give two staged images.
                val images = shared.uris.mapNotNull { rawUri ->
                    OutgoingImageFactory.stage(
                        context.contentResolver, Uri.parse(rawUri), context.cacheDir,
                    ).getOrNull()
                }
                // Teilweise unlesbar: die lesbaren Bilder werden übernommen,
                // der Verlust wird gemeldet.
                if (images.size < shared.uris.size) {
                    // One message covers any number of failures; with three of three unreadable,
                    // images is empty, this message is shown and an empty list still goes to the
                    // view model.
                    onShareProblem("Das geteilte Bild konnte nicht gelesen werden")
                }
                // Called even when no image could be staged, so the view model always receives the
                // outcome of an image share.
                viewModel.onImagesStaged(images)
            }
            else -> Unit
        }
        // Reached for text, for images and for any other share kind from the else branch, so an
        // unsupported share is dropped without a message; if the caller then clears the share, the
        // restarted effect exits at the null check.
        onStagedShareHandled()
    }
    // Ohne gesetzten Hintergrund: die Plain-Kachel.
    val chatBackground = backgroundState.background ?: ChatBackground.Plain
    // Callbacks are rebuilt on each recomposition and mostly forward to the timeline view model;
    // the exceptions are the navigation parameters, the ringtone opener and the chat background
    // request, which closes room details before handing the room id to the caller. The background
    // falls back to the plain tile when none is set.
    TimelineScreen(
        state = state,
        callbacks = TimelineCallbacks(
            onBack = onBack,
            onDraftChanged = viewModel::onDraftChanged,
            onSend = viewModel::onSend,
            onCancelComposerMode = viewModel::onComposerCancelled,
            onReply = viewModel::onReply,
            onEdit = viewModel::onEdit,
            onDeleteRequested = viewModel::onDeleteRequested,
            onDeleteConfirmed = viewModel::onDeleteConfirmed,
            onDeleteDismissed = viewModel::onDeleteDismissed,
            onRetrySend = viewModel::onRetrySend,
            onDiscardSend = viewModel::onDiscardSend,
            onToggleReaction = viewModel::onToggleReaction,
            onReachedTop = viewModel::onReachedTop,
            onRetryPagination = viewModel::onRetryPagination,
            onNewestVisible = viewModel::onNewestVisible,
            onScrolledAwayFromNewest = viewModel::onScrolledAwayFromNewest,
            onImagesStaged = viewModel::onImagesStaged,
            onMediaRevealed = viewModel::onMediaRevealed,
            onCancelUpload = viewModel::onCancelUpload,
            onRetryUpload = viewModel::onRetryUpload,
            onCancelCompression = viewModel::onCancelCompression,
            onAttachmentFailed = viewModel::onAttachmentFailed,
            onStickerRequested = viewModel::onStickerRequested,
            onStickerReplyRequested = viewModel::onStickerReplyRequested,
            onStickerReactionRequested = viewModel::onStickerReactionRequested,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
            onNoteAcknowledged = viewModel::onNoteAcknowledged,
            onSavePhoto = viewModel::onSavePhoto,
            onSaveVideo = viewModel::onSaveVideo,
            onSaveFile = viewModel::onSaveFile,
            onSavedFileOfferDismissed = viewModel::onSavedFileOfferDismissed,
            onSavedFileNotOpenable = viewModel::onSavedFileNotOpenable,
            onAdoptSticker = viewModel::onAdoptSticker,
            onSaveDestinationChosen = viewModel::onSaveDestinationChosen,
            onSaveDestinationCancelled = viewModel::onSaveDestinationCancelled,
            onExplainUndecryptable = viewModel::onExplainUndecryptable,
            onExplanationDismissed = viewModel::onExplanationDismissed,
            onRetryDecryption = viewModel::onRetryDecryption,
            onRetryReplyDetails = viewModel::onRetryReplyDetails,
            onVerifyThisSession = onVerifyThisSession,
            onSetUpKeyBackup = onSetUpKeyBackup,
            onVerifySender = onVerifySender,
            onUnverifiedSendConfirmed = viewModel::onUnverifiedSendConfirmed,
            onUnverifiedSendDismissed = viewModel::onUnverifiedSendDismissed,
            onNotificationModeRequested = viewModel::onNotificationModeRequested,
            onNotificationModeDismissed = viewModel::onNotificationModeDismissed,
            onNotificationModeChosen = viewModel::onNotificationModeChosen,
            onRingtoneRequested = {
                // Lässt sich der Raum-Klang nicht öffnen, erfährt es das ViewModel.
                if (!RoomRingtone.open(context, state.roomId, state.title)) {
                    // Room id and title are read from the state current at the time of the tap; a
                    // false result from the opener is the only path to onRingtoneUnavailable.
                    viewModel.onRingtoneUnavailable()
                }
            },
            onRoomDetailsRequested = viewModel::onRoomDetailsRequested,
            onRoomDetailsDismissed = viewModel::onRoomDetailsDismissed,
            onRoomNameDraftChanged = viewModel::onRoomNameDraftChanged,
            onRoomTopicDraftChanged = viewModel::onRoomTopicDraftChanged,
            onRoomDetailsSaved = viewModel::onRoomDetailsSaved,
            onRoomFavouriteToggled = viewModel::onRoomFavouriteToggled,
            onRoomAutoSaveChosen = viewModel::onRoomAutoSaveChosen,
            onMediaGalleryRequested = viewModel::onMediaGalleryRequested,
            onChatBackgroundRequested = {
                viewModel.onRoomDetailsDismissed()
                onOpenChatBackground(state.roomId)
            },
            onMediaGalleryClosed = viewModel::onMediaGalleryClosed,
            onMediaGalleryNearEnd = viewModel::onMediaGalleryNearEnd,
            onMediaGalleryRetry = viewModel::onMediaGalleryRetry,
            onRetryPending = viewModel::onRetryPending,
            onDiscardPending = viewModel::onDiscardPending,
            onGalleryPicked = viewModel::onGalleryPicked,
            onGalleryVideoCaptionChanged = viewModel::onGalleryVideoCaptionChanged,
            onGalleryVideoVeilChanged = viewModel::onGalleryVideoVeilChanged,
            onSendStagedMedia = viewModel::onSendStagedMedia,
            onDiscardStagedMedia = viewModel::onDiscardStagedMedia,
            onStagedVideoCaptionChanged = viewModel::onStagedVideoCaptionChanged,
            onStagedVideoVeilChanged = viewModel::onStagedVideoVeilChanged,
            onSendStagedVideo = viewModel::onSendStagedVideo,
            onDiscardStagedVideo = viewModel::onDiscardStagedVideo,
            onFilePicked = viewModel::onFilePicked,
            onStagedFileCaptionChanged = viewModel::onStagedFileCaptionChanged,
            onSendStagedFile = viewModel::onSendStagedFile,
            onDiscardStagedFile = viewModel::onDiscardStagedFile,
            onLocationRequested = viewModel::onLocationRequested,
            onLocationPermissionDenied = viewModel::onLocationPermissionDenied,
            onSendLocation = viewModel::onSendLocation,
            onLocationDismissed = viewModel::onLocationDismissed,
            onLocationRetried = viewModel::onLocationRetried,
            onScreenResumed = viewModel::onScreenResumed,
            onScreenPaused = viewModel::onScreenPaused,
            onLiveLocationRequested = viewModel::onLiveLocationRequested,
            onLiveLocationDurationChosen = viewModel::onLiveLocationDurationChosen,
            onStartLiveLocation = viewModel::onStartLiveLocation,
            onLiveLocationDismissed = viewModel::onLiveLocationDismissed,
            onStopLiveLocation = viewModel::onStopLiveLocation,
            onOwnPositionWanted = viewModel::onOwnPositionWanted,
            onPollRequested = viewModel::onPollRequested,
            onPollDraftChanged = viewModel::onPollDraftChanged,
            onSendPoll = viewModel::onSendPoll,
            onPollDismissed = viewModel::onPollDismissed,
            onPollVote = viewModel::onPollVote,
            onPollEndRequested = viewModel::onPollEndRequested,
            onPollEndConfirmed = viewModel::onPollEndConfirmed,
            onPollEndDismissed = viewModel::onPollEndDismissed,
            onStagedCaptionChanged = viewModel::onStagedCaptionChanged,
            onStagedVeilChanged = viewModel::onStagedVeilChanged,
            onCompressImagesChanged = viewModel::onCompressImagesChanged,
            onVideoPicked = viewModel::onVideoPicked,
            onVideoOpened = viewModel::onVideoOpened,
            onVideoClosed = viewModel::onVideoClosed,
            onToggleVoice = viewModel::onToggleVoice,
            onVoiceSpeed = viewModel::onVoiceSpeed,
            onSeekVoice = viewModel::onSeekVoice,
            onToggleRecordingReview = viewModel::onToggleRecordingReview,
            onVoiceRecorded = viewModel::onVoiceRecorded,
        ),
        background = chatBackground,
        hasOwnBackground = backgroundState.hasOwnBackground,
        focusedEventId = eventId,
    )
    // Whether the sheet shows is decided by the timeline state, while its contents come from the
    // picker view model, so dismissal goes to the timeline view model and not to the picker.
    if (state.stickerPickerOpen) {
        // A pick is reported to the picker view model first and then to the timeline view model
        // with the same cell, so both learn of every chosen sticker.
        StickerPickerSheet(
            state = pickerState,
            callbacks = StickerPickerCallbacks(
                onOpened = pickerViewModel::onOpened,
                onQueryChanged = pickerViewModel::onQueryChanged,
                onTabSelected = pickerViewModel::onTabSelected,
                onPick = { cell ->
                    pickerViewModel.onPicked(cell)
                    viewModel.onStickerPicked(cell)
                },
                onFavoriteToggled = pickerViewModel::onFavoriteToggled,
                onDismiss = viewModel::onStickerPickerDismissed,
            ),
        )
    }
}
