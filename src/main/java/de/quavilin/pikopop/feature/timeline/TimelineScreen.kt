/*
 * Draws one room's chat from a TimelineUiState and routes every tap, edit and choice back out
 * through TimelineCallbacks. The screen keeps only a few flags of its own: the message whose
 * action sheet is open, the reaction target, the fullscreen picture, the attachment menu, and
 * whether a granted location should start a live share. TimelineScreen lays out the header, the
 * live-location banners, a bottom-anchored LazyColumn of pending sends, shown items and a head
 * row, then the upload and compression rows and the composer. After that, TimelineOverlays opens
 * one dialog or sheet for each non-null field of the state. Three scroll effects share the list
 * state: follow the newest row, jump to it on request, and reach a linked event once; a
 * snapshotFlow reports the visible window back to the callbacks.
 */
package de.quavilin.pikopop.feature.timeline

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboard
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import de.quavilin.pikopop.core.designsystem.ChatBackdropLegibility
import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.designsystem.LocalBackdropPill
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.component.PikoIconButton
import de.quavilin.pikopop.core.designsystem.component.PikoIconTone
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.UploadState
import de.quavilin.pikopop.core.matrix.push.NotificationModeText
import de.quavilin.pikopop.core.media.ChatBackdrop
import de.quavilin.pikopop.feature.composer.PikoComposer
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/**
 * The chat of one room: header, live-location banners, the rows (newest at the bottom), the rows
 * of running uploads and compressions, the composer, and the sheets and dialogs the state opens.
 * [background] is drawn under the rows; [hasOwnBackground] tells the room details whether this
 * room has a background of its own. A linked event, [focusedEventId], is scrolled to once when loaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimelineScreen(
    state: TimelineUiState,
    callbacks: TimelineCallbacks,
    background: ChatBackground,
    hasOwnBackground: Boolean,
    focusedEventId: String? = null,
    modifier: Modifier = Modifier,
) {
    // The context serves the permission check for the own position and the maps launcher in
    // openInMaps.
    val context = LocalContext.current
    val clipboard = LocalClipboard.current
    // This scope runs the suspending work that click handlers start: snackbars, clipboard writes
    // and scrolling to a live-location row.
    val scope = rememberCoroutineScope()
    // The host is remembered so snackbars survive recomposition; TimelineOverlays and
    // LocationShareDialog get the same instance, so their messages appear in the one host above
    // the composer.
    val snackbars = remember { SnackbarHostState() }
    // The LazyColumn, the visible-window flow and every scroll effect share this state. Because
    // the list uses reverseLayout, index 0 is the bottom row, which is the newest.
    val listState = rememberLazyListState()
    // What the screen itself holds: the message whose actions are open, the message an emoji
    // reaction goes to, the picture shown fullscreen, the attachment menu, and whether a granted
    // location goes to a live share.
    var actionsFor by remember { mutableStateOf<TimelineEvent?>(null) }
    // Set only by the REACT action and cleared by a pick or a dismiss; while it is non-null the
    // emoji picker sheet is open.
    var reactingTo by remember { mutableStateOf<EventRef?>(null) }
    // Rows, the media gallery and the overlays all open this picture through the setter passed to
    // TimelineOverlays; setting it to null closes the fullscreen view.
    var openImage by remember { mutableStateOf<MessageContent.Image?>(null) }
    // Opened by the composer's attach button and closed by the sheet's dismiss, which also runs
    // before each chosen entry.
    var attachOpen by remember { mutableStateOf(false) }
    // AttachSheet sets this just before locationRequest.start(), and onGranted reads it when the
    // grant arrives. The order matters: the flag must be written first, or a grant would go to the
    // wrong request.
    var liveLocationWanted by remember { mutableStateOf(false) }

    // Tells the presenter when the screen comes to the front and when it leaves it.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME, onEvent = callbacks.onScreenResumed)
    // The presenter hears both the resume and the pause edge, so it can treat the room as on
    // screen only in between.
    LifecycleEventEffect(Lifecycle.Event.ON_PAUSE, onEvent = callbacks.onScreenPaused)
    // The picker is handed the upload limit and video quality from the current state;
    // AttachSheet's entries call its pick and capture functions, and each result comes back
    // through the matching callback or onAttachmentFailed.
    val picker = rememberAttachmentPicker(
        onGalleryPicked = callbacks.onGalleryPicked,
        onImagesStaged = callbacks.onImagesStaged,
        onVideoPicked = callbacks.onVideoPicked,
        onFilePicked = callbacks.onFilePicked,
        maxUploadBytes = state.maxUploadBytes,
        videoQuality = state.videoQuality,
        onFailure = callbacks.onAttachmentFailed,
    )
    // The flag is read when the grant arrives. For example, the live entry sets liveLocationWanted
    // = true, so a granted precision goes to onLiveLocationRequested; the plain location entry
    // sets it to false and the precision goes to onLocationRequested.
    val locationRequest = rememberLocationRequest(
        onGranted = { precision ->
            if (liveLocationWanted) callbacks.onLiveLocationRequested(precision) else callbacks.onLocationRequested(precision)
        },
        onDenied = callbacks.onLocationPermissionDenied,
    )
    // The review playback flag comes from the shared voice playback state under
    // REVIEW_PLAYBACK_KEY, so the composer's review button shows the same playing state as the
    // rows; voice.state and voice.callbacks go to PikoComposer.
    val voice = rememberVoiceComposerControl(
        onRecorded = callbacks.onVoiceRecorded,
        onReviewToggled = callbacks.onToggleRecordingReview,
        onFailure = callbacks.onAttachmentFailed,
        reviewPlaying = state.voicePlayback.playingFor(REVIEW_PLAYBACK_KEY),
    )
    // A save that needs a destination asks the system's document creator for one.
    val saveDocument = rememberLauncherForActivityResult(CreateTypedDocument()) { uri ->
        if (uri != null) callbacks.onSaveDestinationChosen(uri.toString()) else callbacks.onSaveDestinationCancelled()
    }
    // This effect is keyed on the request itself, so each new non-null request launches the
    // document creator once. A null request does nothing, and the same value set again starts no
    // second launch.
    LaunchedEffect(state.mediaSaveRequest) { state.mediaSaveRequest?.let(saveDocument::launch) }
    // Distances to others' live shares need the own position, asked only with a permission held.
    val othersShare = state.liveShares.isNotEmpty()
    // This effect runs again only when othersShare flips. The own position is asked only when
    // grantedPrecision returns a precision, so this path never prompts for permission.
    LaunchedEffect(othersShare) {
        if (othersShare) context.grantedPrecision()?.let(callbacks.onOwnPositionWanted)
    }
    // now is a ticking clock fed by the shown items and the live shares. Banners and rows read it
    // to age live positions.
    val now by rememberLiveClock(state.visibleItems, state.liveShares.values)
    // The lambda reads now at call time rather than copying it, so rows that hold this context see
    // the current tick. The context is rebuilt on each composition with the current own position.
    val liveLocations = LiveLocationContext({ now }, state.ownPosition, state::liveShareFor)

    // Rows, banners and the action sheet all use this helper. When MapsOpener.open reports that
    // nothing took the intent, it shows the no-map snackbar instead of failing silently.
    fun openInMaps(point: GeoPoint, label: String?) {
        if (!MapsOpener.open(context, MapsIntent.uri(point, label))) scope.launch { showNoMapAppError(snackbars) }
    }

    // The list runs newest first from the bottom: pending sends, the shown items, the head row.
    val keys = TimelineRowKeys(state.pendingItems, state.visibleItems)
    // The long-lived collector below reads the callbacks through this holder, so it always calls
    // the latest ones without restarting the flow on each recomposition.
    val currentCallbacks by rememberUpdatedState(callbacks)
    // Keyed on the list state, this collector lives as long as the list does.
    LaunchedEffect(listState) {
        // snapshotFlow re-runs the block whenever the scroll position or the layout changes.
        // distinctUntilChanged then drops scrolls that leave all three values equal, so callbacks
        // fire only on real changes.
        snapshotFlow {
            val info = listState.layoutInfo
            // With reverseLayout, the last visible item is the one highest on screen, the oldest
            // one in view. For example, rows 0 to 12 visible out of 40 gives atNewest = true,
            // topmostIndex = 12, itemCount = 40; an empty layout gives topmostIndex 0.
            VisibleWindow(
                atNewest = listState.firstVisibleItemIndex == 0,
                topmostIndex = info.visibleItemsInfo.lastOrNull()?.index ?: 0,
                itemCount = info.totalItemsCount,
            )
        }.distinctUntilChanged().collect { VisibleWindowCollector(currentCallbacks).emit(it) }
    }
    // A linked event is scrolled to once, as soon as its message row is among the loaded ones;
    // the newest edge doesn't pull the list back down before that.
    var eventFocused by rememberSaveable { mutableStateOf(false) }
    // eventRow is the position in keys of the message whose ref matches focusedEventId, or -1 if
    // there is no id or the message isn't loaded yet. For example, with 2 pending rows and the
    // match at key index 5, eventRow is 5.
    val eventRow = state.messages.find { it.event.ref.value == focusedEventId }?.let { keys.indexOf(it.key) } ?: -1
    // The edge helper is remembered so it keeps whatever it tracks between runs of the effect
    // below.
    val newestEdge = remember { NewestEdge() }
    // This effect is keyed on the bottom row's key, so it runs when a new newest row arrives (a
    // received message or a new pending send) and not on changes further up.
    LaunchedEffect(keys.first()) {
        // The list follows the newest row only when the state asks for it and no linked event is
        // waiting for its scroll. For example, if the linked row is loaded (eventRow = 5) but not
        // yet focused, following is false and the list isn't pulled to the bottom.
        val following = state.followNewest && (eventRow < 0 || eventFocused)
        if (newestEdge.keepsNewestInView(keys, following)) listState.animateScrollToItem(0)
    }
    // jumpToNewest acts as a request stamp: 0 means no request, and each new non-zero value snaps
    // to the bottom at once without animation.
    LaunchedEffect(state.jumpToNewest) { if (state.jumpToNewest != 0L) listState.scrollToItem(0) }
    // eventFocused is saveable and set before the scroll, so the linked event is reached once; a
    // recreated screen won't jump back to it after the user has scrolled away.
    LaunchedEffect(eventRow) {
        if (eventRow >= 0 && !eventFocused) {
            eventFocused = true
            listState.scrollToItem(eventRow)
        }
    }

    // Every pill drawn over the backdrop below reads its color from here, worked out from the chat
    // background and the surface color.
    CompositionLocalProvider(
        LocalBackdropPill provides ChatBackdropLegibility.pillColor(background, MaterialTheme.colorScheme.surface),
    ) {
        // The backdrop is drawn first and sized to the box, so the whole column sits on top of it.
        Box(modifier = modifier.fillMaxSize().background(MaterialTheme.colorScheme.surface)) {
            ChatBackdrop(background, Modifier.matchParentSize())
            // imePadding lifts the column, and the composer at its bottom, above the keyboard.
            Column(modifier = Modifier.fillMaxSize().imePadding()) {
                TimelineHeader(state, callbacks)
                // This banner shows only while the own live share runs; its stop action uses the
                // same callback as the stop button inside the rows.
                if (state.sharingLiveLocation) LiveLocationBanner(onStop = callbacks.onStopLiveLocation)
                // The banners for others' live shares are worked out from the state and the
                // current tick, so they change as time passes.
                LiveLocationBanners.foreign(state, now).forEach { foreign ->
                    ForeignLiveLocationBanner(foreign) {
                        // The target is resolved at tap time from the current state. A row in the
                        // list is scrolled to, a known point opens in maps, and a share with no
                        // position yet shows a snackbar.
                        when (val target = LiveLocationBanners.target(state, foreign.beaconId)) {
                            is LiveLocationBannerTarget.Row -> scope.launch { scrollToLiveLocationRow(listState, target) }
                            is LiveLocationBannerTarget.Maps -> openInMaps(target.point, target.label)
                            LiveLocationBannerTarget.NoPosition -> scope.launch { showNoPositionError(snackbars) }
                        }
                    }
                }
                // weight(1f) gives the list all the height that the header, banners, typing line,
                // progress rows and composer leave over.
                Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                    // Loading and Failed replace the list entirely; NoMessages and null both draw
                    // the list.
                    when (val placeholder = state.placeholder) {
                        TimelinePlaceholder.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                        is TimelinePlaceholder.Failed -> PlaceholderText(placeholder.reason, Modifier.align(Alignment.Center))
                        // An empty room still shows the list's head, where a failed page offers its retry.
                        TimelinePlaceholder.NoMessages, null -> LazyColumn(
                            state = listState,
                            reverseLayout = true,
                            modifier = Modifier.fillMaxSize(),
                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                        ) {
                            // The pending sends are reversed so the newest one takes index 0 at
                            // the bottom. Indices 0 to p-1 are pending rows, the next s are shown
                            // items read from the end, and any index past those is the head row.
                            val pending = state.pendingItems.asReversed()
                            val shown = state.visibleItems
                            // The keys are stable, so rows keep their remembered state when new
                            // items push them up.
                            items(count = keys.size, key = { keys[it] }) { index ->
                                when {
                                    index < pending.size -> PendingRow(pending[index], callbacks)
                                    // The shown items are read back to front. For example, with 2
                                    // pending and 3 shown, index 2 maps to shown[2], index 4 to
                                    // shown[0], and index 5 falls to the head row.
                                    index < pending.size + shown.size -> TimelineRow(
                                        item = shown[shown.lastIndex - (index - pending.size)],
                                        onActions = { actionsFor = it },
                                        onRetryReply = callbacks.onRetryReplyDetails,
                                        onReply = callbacks.onReply,
                                        onImageOpened = { openImage = it },
                                        veil = state.mediaVeil,
                                        onMediaRevealed = callbacks.onMediaRevealed,
                                        onVideoOpened = callbacks.onVideoOpened,
                                        onFileSaved = callbacks.onSaveFile,
                                        onLocationOpened = { location ->
                                            location.point?.let { openInMaps(it, location.description) }
                                        },
                                        liveLocations = liveLocations,
                                        onLiveLocationOpened = ::openInMaps,
                                        onStopLiveLocation = callbacks.onStopLiveLocation,
                                        pollVotesWanted = state.pollVotesWanted,
                                        richBodies = state.richBodies,
                                        onPollVote = callbacks.onPollVote,
                                        onPollEnd = callbacks.onPollEndRequested,
                                        onToggleReaction = callbacks.onToggleReaction,
                                        onRetrySend = callbacks.onRetrySend,
                                        onDiscardSend = callbacks.onDiscardSend,
                                        voice = state.voicePlayback,
                                        onToggleVoice = callbacks.onToggleVoice,
                                        onVoiceSpeed = callbacks.onVoiceSpeed,
                                        onSeekVoice = callbacks.onSeekVoice,
                                    )
                                    else -> HeadRow(state, callbacks.onRetryPagination)
                                }
                            }
                        }
                    }
                    // The empty-room hint is drawn over the list, which stays beneath it so the
                    // head row can still offer a retry for a failed page.
                    if (state.placeholder == TimelinePlaceholder.NoMessages) {
                        PlaceholderText(state.composerHint, Modifier.align(Alignment.Center))
                    }
                    // The snackbar host sits inside the list box, so snackbars appear above the
                    // typing line and the composer rather than over them.
                    SnackbarHost(snackbars, Modifier.align(Alignment.BottomCenter))
                }
                // The typing line takes space only while someone is typing.
                state.typingLabel?.let { typing ->
                    Text(
                        text = typing,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // Compressions show no bar, only their label and a cancel that names the job by
                // its id.
                state.compressions.forEach { job ->
                    ProgressRow(job.label, progress = false) {
                        TextButton(onClick = { callbacks.onCancelCompression(job.id) }) { Text(VideoCompressionTexts.CANCEL) }
                    }
                }
                // A running upload shows an indeterminate bar with a cancel; a failed one shows
                // its reason after the file name, with both retry and cancel.
                state.uploads.forEach { upload ->
                    when (val uploadState = upload.state) {
                        UploadState.Uploading -> ProgressRow(upload.fileName, progress = true) {
                            TextButton(onClick = { callbacks.onCancelUpload(upload.id) }, content = cancelButtonText)
                        }
                        is UploadState.Failed -> ProgressRow("${upload.fileName}: ${uploadState.reason}", progress = false) {
                            TextButton(onClick = { callbacks.onRetryUpload(upload.id) }, content = retryButtonText)
                            TextButton(onClick = { callbacks.onCancelUpload(upload.id) }, content = cancelButtonText)
                        }
                    }
                }
                // The composer gets the voice control built above; its attach action only opens
                // the sheet, and picking happens from there.
                PikoComposer(
                    state = state.composer,
                    hint = state.composerHint,
                    onDraftChanged = callbacks.onDraftChanged,
                    onSend = callbacks.onSend,
                    onCancelMode = callbacks.onCancelComposerMode,
                    onAttach = { attachOpen = true },
                    onStickerRequested = callbacks.onStickerRequested,
                    stickerActionAvailable = state.stickerActionAvailable,
                    voice = voice.state,
                    voiceCallbacks = voice.callbacks,
                )
            }
        }
    }

    // Location entries record live or one-off before starting the permission request, because the
    // grant handler reads that flag.
    if (attachOpen) {
        AttachSheet(
            state = state,
            onDismiss = { attachOpen = false },
            picker = picker,
            onLocation = { live ->
                liveLocationWanted = live
                locationRequest.start()
            },
            onPoll = callbacks.onPollRequested,
        )
    }
    // Every chosen action closes the sheet afterwards by clearing actionsFor. REACT hands over to
    // the emoji picker by setting reactingTo, so one sheet replaces the other.
    actionsFor?.let { event ->
        MessageActionSheet(
            event = event,
            hasStickers = state.stickersAvailable,
            onDismiss = { actionsFor = null },
            onReact = { key -> callbacks.onToggleReaction(event.ref, key) },
            onAction = { action ->
                val content = event.content
                when (action) {
                    MessageAction.REPLY -> callbacks.onReply(event.ref)
                    // Content with no copyable text does nothing. The clipboard write suspends, so
                    // it runs in the screen scope.
                    MessageAction.COPY -> MessageActions.copyableText(content)?.let { text ->
                        scope.launch { copyTextToClipboard(clipboard, text) }
                    }
                    // Each helper returns a value only for content it can save, and any non-null
                    // result goes to its own save callback.
                    MessageAction.SAVE -> {
                        MessageActions.savablePhoto(content)?.let(callbacks.onSavePhoto)
                        MessageActions.savableVideo(content)?.let(callbacks.onSaveVideo)
                        MessageActions.savableFile(content)?.let(callbacks.onSaveFile)
                    }
                    // A plain location opens labelled with its description; a live location opens
                    // at its last known point, labelled with the sender's name. Content with no
                    // point does nothing.
                    MessageAction.OPEN_IN_MAPS -> {
                        MessageActions.openableLocation(content)?.let { location ->
                            location.point?.let { openInMaps(it, location.description) }
                        }
                        MessageActions.openableLiveLocation(content)?.lastLocation?.let { openInMaps(it.point, event.senderName) }
                    }
                    MessageAction.ADOPT_STICKER -> MessageActions.adoptableSticker(content)?.let(callbacks.onAdoptSticker)
                    MessageAction.EDIT -> callbacks.onEdit(event.ref)
                    MessageAction.DELETE -> callbacks.onDeleteRequested(event.ref)
                    // REACT doesn't toggle anything itself; it only names the target for the emoji
                    // sheet.
                    MessageAction.REACT -> reactingTo = event.ref
                    MessageAction.STICKER_REPLY -> callbacks.onStickerReplyRequested(event.ref)
                    MessageAction.STICKER_REACT -> callbacks.onStickerReactionRequested(event.ref)
                    MessageAction.RETRY -> callbacks.onRetrySend(event.ref)
                    MessageAction.DISCARD -> callbacks.onDiscardSend(event.ref)
                    MessageAction.WHY_UNREADABLE -> callbacks.onExplainUndecryptable(event.ref)
                }
                actionsFor = null
            },
        )
    }
    // A pick toggles the reaction on the stored target and closes the sheet; dismissing closes it
    // without a change.
    reactingTo?.let { target ->
        EmojiPickerSheet(
            onPick = { key ->
                callbacks.onToggleReaction(target, key)
                reactingTo = null
            },
            onDismiss = { reactingTo = null },
        )
    }
    // The overlays get the fullscreen picture and its setter, so pictures opened from the media
    // gallery show in the same fullscreen view.
    TimelineOverlays(state, callbacks, background, hasOwnBackground, openImage, { openImage = it }, snackbars)
}

/** The room's name and what stands about it; a tap opens the room details. */
@Composable
private fun TimelineHeader(state: TimelineUiState, callbacks: TimelineCallbacks) {
    // The header row draws its own surface color, so the backdrop never shows through behind the
    // title.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Back is a ghost-tone icon button wired straight to onBack.
        PikoIconButton(PikoIcons.ChevronLeft, "Zurück", callbacks.onBack, tone = PikoIconTone.Ghost)
        // The whole title column opens the room details. mergeDescendants makes screen readers
        // announce the one roomDetailsDescription instead of each line on its own.
        Column(
            modifier = Modifier
                .weight(1f)
                .clickable(onClick = callbacks.onRoomDetailsRequested)
                .semantics(mergeDescendants = true) { contentDescription = state.roomDetailsDescription },
        ) {
            Text(
                text = state.title,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Present parts are joined with a middle dot. For example, a presence label A and an
            // encryption label B give "A · B"; with both null the line is empty and the second row
            // is left out.
            val line = listOfNotNull(state.presenceHint?.label, state.encryptionLabel).joinToString(" · ")
            if (line.isNotEmpty()) {
                // The line turns to the primary color only when the presence hint reports itself
                // active.
                Text(
                    text = line,
                    color = if (state.presenceHint?.isActive == true) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                )
            }
        }
        // The bell opens the room's notification sheet through its callback.
        PikoIconButton(PikoIcons.Bell, NOTIFICATIONS_LABEL, callbacks.onNotificationModeRequested, tone = PikoIconTone.Ghost)
    }
    // The members' trust; a tap starts verifying the member who needs it most.
    state.memberTrustLabel?.let { trust ->
        val member = state.memberToVerify
        // The trust line is clickable only when a member to verify is known; otherwise it is plain
        // text.
        Text(
            text = trust,
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .then(if (member != null) Modifier.clickable { callbacks.onVerifySender(member) } else Modifier)
                .padding(horizontal = 16.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}

/**
 * Shared by the loading failure and the empty-room hint, both centered by their callers.
 */
@Composable
private fun PlaceholderText(text: String, modifier: Modifier) {
    Text(
        text = text,
        modifier = modifier.padding(24.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/** The oldest end of the list: a page loading, or why the last one failed. */
@Composable
private fun HeadRow(state: TimelineUiState, onRetry: () -> Unit) {
    // The spinner and the error can show together if the state sets both.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        if (state.isPaginating) CircularProgressIndicator(Modifier.size(24.dp))
        state.paginationError?.let { error ->
            Text(error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelSmall)
            // Retry calls back to reload the page that failed at the oldest end.
            TextButton(onClick = onRetry, content = retryButtonText)
        }
    }
}

/** An own send still on this device: its text, where it stands, and what can be done. */
@Composable
private fun PendingRow(item: PendingItem, callbacks: TimelineCallbacks) {
    // Pending sends line up at the end edge, like own messages.
    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.End) {
        Text(
            text = item.body,
            modifier = Modifier
                .background(MaterialTheme.colorScheme.primaryContainer, MaterialTheme.shapes.medium)
                .padding(horizontal = 11.dp, vertical = 7.dp),
            color = MaterialTheme.colorScheme.onPrimaryContainer,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Empty or blank parts are dropped before joining. For example, label L with a blank
        // reason gives just "L", and both set give "L: R".
        Text(
            text = listOf(item.label, item.reason).filter { it.isNotBlank() }.joinToString(": "),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
        Row {
            // Retry and discard each show only when the item allows them, and both act on the
            // pending item's own id.
            if (item.canRetry) TextButton(onClick = { callbacks.onRetryPending(item.id) }, content = retryActionButtonText)
            if (item.canDiscard) TextButton(onClick = { callbacks.onDiscardPending(item.id) }, content = retryActionCancelButtonText)
        }
    }
}

/** One running upload or compression above the composer. */
@Composable
private fun ProgressRow(label: String, progress: Boolean, actions: @Composable () -> Unit) {
    // Each row draws the surface color, so the backdrop doesn't show behind progress rows.
    Column(modifier = Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface).padding(horizontal = 16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The label takes the room left by the actions and is cut to two lines.
            Text(
                text = label,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            actions()
        }
        // With no progress value given, the bar is indeterminate.
        if (progress) LinearProgressIndicator(Modifier.fillMaxWidth())
    }
}

/** What the Anhang button offers. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AttachSheet(
    state: TimelineUiState,
    onDismiss: () -> Unit,
    picker: AttachmentPicker,
    onLocation: (live: Boolean) -> Unit,
    onPoll: () -> Unit,
) {
    // skipPartiallyExpanded opens the sheet at full height, so every entry is visible at once.
    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            // Each entry closes the sheet before running its action, so a picker or dialog that
            // the action opens doesn't stack over the sheet.
            fun entry(label: String, action: () -> Unit) = label to {
                onDismiss()
                action()
            }
            // listOfNotNull drops the live-location entry when the room doesn't offer it or a live
            // share is already running.
            listOfNotNull(
                entry("Galerie", picker::pickFromPhotoPicker),
                entry("Foto", picker::capturePicture),
                entry("Video", picker::captureVideo),
                entry("Datei", picker::pickFile),
                entry("Standort") { onLocation(false) },
                if (state.offersLiveLocation && !state.sharingLiveLocation) entry(LiveLocationTexts.LABEL) { onLocation(true) } else null,
                entry("Umfrage", onPoll),
            ).forEach { (label, action) -> SheetEntry(label, action) }
        }
    }
}

@Composable
private fun SheetEntry(label: String, onClick: () -> Unit) {
    // The whole row is the click target, with padding inside the clickable area.
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 14.dp),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge,
    )
}

/** The quick reactions and the actions [MessageActions] offers for one message. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun MessageActionSheet(
    event: TimelineEvent,
    hasStickers: Boolean,
    onDismiss: () -> Unit,
    onReact: (String) -> Unit,
    onAction: (MessageAction) -> Unit,
) {
    // The actions are worked out once per composition from the event and whether stickers exist.
    val actions = MessageActions.forEvent(event, hasStickers)
    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.padding(bottom = 24.dp)) {
            // The quick-reaction row shows only when reacting is among the actions.
            if (MessageAction.REACT in actions) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                    horizontalArrangement = Arrangement.SpaceEvenly,
                ) {
                    // A quick reaction toggles through onReact and closes the sheet directly,
                    // without going through onAction.
                    MessageActions.QUICK_REACTIONS.forEach { key ->
                        TextButton(onClick = {
                            onReact(key)
                            onDismiss()
                        }) { Text(key, style = MaterialTheme.typography.titleLarge) }
                    }
                }
                HorizontalDivider()
            }
            // Each action becomes one tappable entry, in the order the list gives them.
            actions.forEach { action -> SheetEntry(action.label) { onAction(action) } }
        }
    }
}

/** Every dialog, sheet and full-screen view the state opens. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimelineOverlays(
    state: TimelineUiState,
    callbacks: TimelineCallbacks,
    background: ChatBackground,
    hasOwnBackground: Boolean,
    openImage: MessageContent.Image?,
    onImageOpened: (MessageContent.Image?) -> Unit,
    snackbars: SnackbarHostState,
) {
    // The context is needed to hand a saved file to another app.
    val context = LocalContext.current
    // This asks whether to send to sessions that aren't verified; confirming and dismissing each
    // go to their own callback.
    state.unverifiedSendMessage?.let { message ->
        AlertDialog(
            onDismissRequest = callbacks.onUnverifiedSendDismissed,
            title = unverifiedSessionsTitle,
            text = { Text(message) },
            confirmButton = { TextButton(onClick = callbacks.onUnverifiedSendConfirmed, content = sendAnywayButtonText) },
            dismissButton = { TextButton(onClick = callbacks.onUnverifiedSendDismissed, content = unverifiedSessionsCancelButtonText) },
        )
    }
    // Only whether a poll end is pending matters here; the dialog's text doesn't depend on which
    // poll it is.
    if (state.pendingPollEnd != null) {
        AlertDialog(
            onDismissRequest = callbacks.onPollEndDismissed,
            title = endPollTitle,
            text = endPollText,
            confirmButton = { TextButton(onClick = callbacks.onPollEndConfirmed, content = endPollConfirmButtonText) },
            dismissButton = { TextButton(onClick = callbacks.onPollEndDismissed, content = endPollCancelButtonText) },
        )
    }
    // As with the poll end, the confirm callback carries no ref, so the pending deletion is kept
    // on the presenter's side.
    if (state.pendingDeletion != null) {
        AlertDialog(
            onDismissRequest = callbacks.onDeleteDismissed,
            title = deleteMessageTitle,
            text = deleteMessageText,
            confirmButton = { TextButton(onClick = callbacks.onDeleteConfirmed, content = deleteMessageConfirmButtonText) },
            dismissButton = { TextButton(onClick = callbacks.onDeleteDismissed, content = deleteMessageCancelButtonText) },
        )
    }
    // An acknowledgement note with a single OK.
    state.actionNote?.let { note ->
        AlertDialog(
            onDismissRequest = callbacks.onNoteAcknowledged,
            title = doneTitle,
            text = { Text(note) },
            confirmButton = { TextButton(onClick = callbacks.onNoteAcknowledged, content = doneOkButtonText) },
        )
    }
    // A saved file offers to open it in another app.
    if (state.actionNote == null) {
        // The open-file offer waits while a note is showing, so the two never stack. Open
        // dismisses the offer first, then calls onSavedFileNotOpenable if SavedFileOpener.open
        // reports failure.
        state.savedFileOffer?.let { offer ->
            AlertDialog(
                onDismissRequest = callbacks.onSavedFileOfferDismissed,
                title = doneTitle,
                confirmButton = {
                    TextButton(onClick = {
                        callbacks.onSavedFileOfferDismissed()
                        if (!SavedFileOpener.open(context, offer)) callbacks.onSavedFileNotOpenable()
                    }) { Text("Öffnen") }
                },
                dismissButton = { TextButton(onClick = callbacks.onSavedFileOfferDismissed, content = closeButtonText) },
            )
        }
    }
    // Errors get their own dialog, which can show alongside the others above.
    state.actionError?.let { error ->
        AlertDialog(
            onDismissRequest = callbacks.onErrorAcknowledged,
            title = errorTitle,
            text = { Text(error) },
            confirmButton = { TextButton(onClick = callbacks.onErrorAcknowledged, content = errorOkButtonText) },
        )
    }
    // The explanation lists one button for each decryption action the state offers beneath its
    // detail text.
    state.explanation?.let { advice ->
        AlertDialog(
            onDismissRequest = callbacks.onExplanationDismissed,
            title = { Text(advice.title) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(advice.detail)
                    state.decryptionActions.forEach { action ->
                        TextButton(onClick = {
                            when (action) {
                                DecryptionAction.VERIFY_SESSION -> callbacks.onVerifyThisSession()
                                DecryptionAction.SET_UP_KEY_BACKUP -> callbacks.onSetUpKeyBackup()
                                // Verifying the sender needs the explained message's sender id; if
                                // that message isn't found, the tap does nothing.
                                DecryptionAction.VERIFY_SENDER -> explainedSender(state)?.let(callbacks.onVerifySender)
                                DecryptionAction.RETRY_DECRYPTION -> callbacks.onRetryDecryption()
                            }
                        }) { Text(action.label) }
                    }
                }
            },
            confirmButton = { TextButton(onClick = callbacks.onExplanationDismissed, content = closeButtonText) },
        )
    }
    // The notification sheet shows whenever the state holds a notification state, including while
    // loading.
    state.notification?.let { notification ->
        NotificationSheet(notification, callbacks)
    }
    // The room details get the chat background and whether it is the room's own, plus favourite
    // and auto-save, all from outside the details state.
    state.details?.let { details ->
        RoomDetailsSheet(
            state = details,
            onNameChanged = callbacks.onRoomNameDraftChanged,
            onTopicChanged = callbacks.onRoomTopicDraftChanged,
            onSave = callbacks.onRoomDetailsSaved,
            onDismiss = callbacks.onRoomDetailsDismissed,
            onMediaRequested = callbacks.onMediaGalleryRequested,
            background = background,
            backgroundIsOwn = hasOwnBackground,
            onBackgroundRequested = callbacks.onChatBackgroundRequested,
            favourite = state.roomFavourite,
            onFavouriteToggled = callbacks.onRoomFavouriteToggled,
            autoSave = state.roomAutoSave,
            onAutoSaveChosen = callbacks.onRoomAutoSaveChosen,
        )
    }
    // Each of these flows opens from its own state field and closes when that field clears.
    state.pollDraft?.let { draft -> PollDraftSheet(draft, state.title, callbacks) }
    state.locationShare?.let { share -> LocationShareDialog(share, state.title, callbacks, snackbars) }
    state.liveLocationStart?.let { start -> LiveLocationStartDialog(start, state.title, callbacks) }
    state.stagedFile?.let { file -> StagedFileSheet(file, state.title, callbacks) }
    state.stagedVideo?.let { video -> StagedVideoSheet(video, state, callbacks) }
    // The tray is opened by a flag rather than a value, because its contents live in several state
    // lists.
    if (state.stagedMediaOpen) StagedMediaSheet(state, callbacks)
    // Pictures opened in the gallery go to the screen's local fullscreen state, not to a callback.
    state.gallery?.let { gallery ->
        MediaGalleryDialog(
            state = gallery,
            veil = state.mediaVeil,
            onClose = callbacks.onMediaGalleryClosed,
            onNearEnd = callbacks.onMediaGalleryNearEnd,
            onRetry = callbacks.onMediaGalleryRetry,
            onImageOpened = onImageOpened,
            onVideoOpened = callbacks.onVideoOpened,
            onMediaRevealed = callbacks.onMediaRevealed,
        )
    }
    // Fullscreen pictures come from local state and fullscreen videos from the presenter's state;
    // both save through the same callbacks as the action sheet.
    openImage?.let { image -> FullscreenImage(image, onClose = { onImageOpened(null) }, onSave = callbacks.onSavePhoto) }
    state.video?.let { video -> FullscreenVideo(video, onClose = callbacks.onVideoClosed, onSave = callbacks.onSaveVideo) }
}

/** The sender of the message whose undecryptable content is explained. */
private fun explainedSender(state: TimelineUiState): String? =
    state.explaining?.let { ref -> state.messages.find { it.event.ref == ref } }?.event?.senderId

/** How this room notifies: the account's default or a rule of its own, and its ringtone. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun NotificationSheet(notification: RoomNotificationUiState, callbacks: TimelineCallbacks) {
    // Dismissing the sheet and the finished button both call onNotificationModeDismissed.
    ModalBottomSheet(onDismissRequest = callbacks.onNotificationModeDismissed) {
        Column(modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp)) {
            notificationsTitle()
            // Loading shows a spinner, Failed shows its reason, and Ready shows the modes; the
            // ringtone and finished buttons show in every case.
            when (notification) {
                RoomNotificationUiState.Loading -> CircularProgressIndicator(Modifier.padding(16.dp))
                is RoomNotificationUiState.Failed -> Text(notification.reason, color = MaterialTheme.colorScheme.error)
                is RoomNotificationUiState.Ready -> {
                    Text(notification.label, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    RoomNotifyMode.entries.forEach { mode ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { callbacks.onNotificationModeChosen(mode) },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // No radio button is selected while the room follows the account's
                            // default; choosing any row sets that mode as the room's own rule.
                            RadioButton(selected = !notification.isDefault && notification.mode == mode, onClick = null)
                            Text(NotificationModeText.name(mode), modifier = Modifier.padding(start = 8.dp))
                        }
                    }
                    notification.problem?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Resetting passes null, which stands for the default rather than a mode.
                    if (!notification.isDefault) {
                        TextButton(onClick = { callbacks.onNotificationModeChosen(null) }, content = resetToDefaultButtonText)
                    }
                }
            }
            // The ringtone choice is reachable even while the mode is loading or failed.
            Row {
                TextButton(onClick = callbacks.onRingtoneRequested, content = ringtoneButtonText)
                TextButton(onClick = callbacks.onNotificationModeDismissed, content = finishedButtonText)
            }
        }
    }
}

/** The poll being written: question, answers and the two rules. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PollDraftSheet(draft: PollDraft, room: String, callbacks: TimelineCallbacks) {
    // Dismissing the sheet and Cancel both end the draft through onPollDismissed.
    ModalBottomSheet(onDismissRequest = callbacks.onPollDismissed, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        Column(
            modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(PollTexts.title(room), style = MaterialTheme.typography.titleLarge)
            // Every edit builds a new draft through its with-function and hands it to the
            // callback; the sheet shows whatever draft comes back.
            OutlinedTextField(
                value = draft.question,
                onValueChange = { callbacks.onPollDraftChanged(draft.withQuestion(it)) },
                label = { Text(PollTexts.QUESTION_LABEL) },
                modifier = Modifier.fillMaxWidth(),
            )
            // Answer labels count from 1, so index 0 is labelled with the number 1.
            draft.answers.forEachIndexed { index, answer ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = answer,
                        onValueChange = { callbacks.onPollDraftChanged(draft.withAnswer(index, it)) },
                        label = { Text(PollTexts.answerLabel(index + 1)) },
                        modifier = Modifier.weight(1f),
                    )
                    // Remove buttons show only while the draft allows fewer answers; the tap drops
                    // the answer at its index.
                    if (draft.canRemoveAnswer) {
                        PikoIconButton(
                            PikoIcons.Close,
                            PollTexts.REMOVE_ANSWER,
                            { callbacks.onPollDraftChanged(draft.withoutAnswer(index)) },
                            tone = PikoIconTone.Ghost,
                        )
                    }
                }
            }
            // Adding an answer is offered only while the draft allows more.
            if (draft.canAddAnswer) {
                TextButton(onClick = { callbacks.onPollDraftChanged(draft.withAnswerAdded()) }) { Text(PollTexts.ADD_ANSWER) }
            }
            // The two rule switches update the draft the same way as the text fields.
            LabelledSwitch(PollTexts.MULTIPLE_OPTION, draft.multiple) { callbacks.onPollDraftChanged(draft.withMultiple(it)) }
            LabelledSwitch(PollTexts.UNDISCLOSED_OPTION, draft.undisclosed) { callbacks.onPollDraftChanged(draft.withUndisclosed(it)) }
            Row(modifier = Modifier.align(Alignment.End)) {
                TextButton(onClick = callbacks.onPollDismissed) { Text(PollTexts.CANCEL) }
                // Send stays disabled until the draft reports it can be sent.
                TextButton(onClick = callbacks.onSendPoll, enabled = draft.canSend) { Text(PollTexts.SEND) }
            }
        }
    }
}

@Composable
private fun LabelledSwitch(label: String, checked: Boolean, onChanged: (Boolean) -> Unit) {
    // The label takes the free width, so the switch lines up at the end.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
        Switch(checked = checked, onCheckedChange = onChanged)
    }
}

/** A one-off location: being found, ready to send, or why it failed. */
@Composable
private fun LocationShareDialog(share: LocationShare, room: String, callbacks: TimelineCallbacks, snackbars: SnackbarHostState) {
    // The context and the scope serve only the settings button below.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // A Locating share shows no confirm button; Ready sends; Failed either opens the settings or
    // retries.
    AlertDialog(
        onDismissRequest = callbacks.onLocationDismissed,
        title = { Text(LocationTexts.title(room)) },
        text = {
            when (share) {
                is LocationShare.Locating -> Text(LocationTexts.LOCATING)
                is LocationShare.Ready -> Text(
                    listOfNotNull(LocationItem.coordinates(share.fix.point), LocationTexts.accuracy(share.fix)).joinToString("\n"),
                )
                is LocationShare.Failed -> Text(share.reason ?: LocationTexts.NOT_SENT)
            }
        },
        confirmButton = {
            when (share) {
                is LocationShare.Ready -> TextButton(onClick = callbacks.onSendLocation) { Text(LocationTexts.SEND_CURRENT) }
                // Switched-off location is switched on in the system settings; the screen asks again on return.
                is LocationShare.Failed -> if (share.switchedOff) {
                    // startActivity throws when nothing can open the settings. runCatching turns
                    // that into false, and a snackbar shows instead.
                    TextButton(onClick = {
                        val opened = runCatching {
                            context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                        }.isSuccess
                        if (!opened) scope.launch { showLocationSettingsError(snackbars) }
                    }) { Text(LocationTexts.SWITCH_ON) }
                } else {
                    // A failure other than switched-off location offers a retry through the
                    // presenter.
                    TextButton(onClick = callbacks.onLocationRetried) { Text(LocationTexts.RETRY) }
                }
                is LocationShare.Locating -> Unit
            }
        },
        dismissButton = { TextButton(onClick = callbacks.onLocationDismissed) { Text(LocationTexts.CANCEL) } },
    )
}

/** The two steps before a live share: how long, then one last question. */
@Composable
private fun LiveLocationStartDialog(start: LiveLocationStart, room: String, callbacks: TimelineCallbacks) {
    // The step shown follows the state's type. Picking a duration goes to the presenter, and the
    // confirming step carries that duration for its text.
    when (start) {
        is LiveLocationStart.ChoosingDuration -> AlertDialog(
            onDismissRequest = callbacks.onLiveLocationDismissed,
            title = { Text(LiveLocationTexts.DURATION_TITLE) },
            text = {
                Column {
                    // Each duration is one tappable entry. The dialog's confirm slot stays empty,
                    // because tapping an entry is the choice.
                    LiveLocationDuration.entries.forEach { duration ->
                        SheetEntry(duration.label) { callbacks.onLiveLocationDurationChosen(duration) }
                    }
                }
            },
            confirmButton = {},
            dismissButton = { TextButton(onClick = callbacks.onLiveLocationDismissed) { Text(LiveLocationTexts.CANCEL) } },
        )
        is LiveLocationStart.Confirming -> AlertDialog(
            onDismissRequest = callbacks.onLiveLocationDismissed,
            title = { Text(LiveLocationTexts.confirmTitle(room)) },
            text = { Text(LiveLocationTexts.confirmBody(start.duration)) },
            confirmButton = { TextButton(onClick = callbacks.onStartLiveLocation) { Text(LiveLocationTexts.START) } },
            dismissButton = { TextButton(onClick = callbacks.onLiveLocationDismissed) { Text(LiveLocationTexts.CANCEL) } },
        )
    }
}

/** A file waiting in its caption sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StagedFileSheet(file: StagedFile, room: String, callbacks: TimelineCallbacks) {
    // Dismissing the sheet discards the staged file, the same as Cancel.
    ModalBottomSheet(onDismissRequest = callbacks.onDiscardStagedFile) {
        // A staged file can always be sent, so sendReady is passed as true.
        StagedColumn(StagedFileTexts.title(room), callbacks.onDiscardStagedFile, StagedFileTexts.CANCEL, callbacks.onSendStagedFile, true) {
            Text("${file.fileName} · ${file.sizeLabel}", style = MaterialTheme.typography.bodyMedium)
            Text(StagedFileTexts.UNCHANGED_HINT, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            CaptionField(file.caption, StagedFileTexts.CAPTION_LABEL, callbacks.onStagedFileCaptionChanged)
        }
    }
}

/** A camera video waiting in its caption sheet. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StagedVideoSheet(video: StagedVideo, state: TimelineUiState, callbacks: TimelineCallbacks) {
    ModalBottomSheet(onDismissRequest = callbacks.onDiscardStagedVideo) {
        StagedColumn(StagedVideoTexts.title(state.title), callbacks.onDiscardStagedVideo, StagedVideoTexts.CANCEL, callbacks.onSendStagedVideo, true) {
            // The size label depends on the chosen video quality, so it changes if the quality
            // setting changes.
            Text("${video.fileName} · ${video.sizeLabel(state.videoQuality)}", style = MaterialTheme.typography.bodyMedium)
            CaptionField(video.caption, StagedVideoTexts.CAPTION_LABEL, callbacks.onStagedVideoCaptionChanged)
            VeilSwitch(video.veiled, VeilTexts.VIDEO_SEND_HINT, callbacks.onStagedVideoVeilChanged)
        }
    }
}

/** Pictures and videos from the gallery or the camera, waiting together on the tray. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun StagedMediaSheet(state: TimelineUiState, callbacks: TimelineCallbacks) {
    // Send is enabled only when the state reports the tray ready; dismissing discards everything
    // staged.
    ModalBottomSheet(onDismissRequest = callbacks.onDiscardStagedMedia, sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)) {
        StagedColumn(
            StagedMediaTexts.title(state.stagedImages.size, state.galleryVideos.size, state.title),
            callbacks.onDiscardStagedMedia,
            StagedImageTexts.CANCEL,
            callbacks.onSendStagedMedia,
            state.stagedSendReady,
        ) {
            // The compression switch shows only when pictures are staged, since it affects nothing
            // else.
            if (state.stagedImages.isNotEmpty()) {
                LabelledSwitch(StagedImageTexts.COMPRESS, state.compressImages, callbacks.onCompressImagesChanged)
            }
            state.stagedImages.forEach { image ->
                HorizontalDivider()
                // Each picture's size label depends on the compression switch.
                Text("${image.fileName} · ${image.sizeLabel(state.compressImages)}", style = MaterialTheme.typography.bodyMedium)
                image.note?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                // Picture and video edits name the item by its id, so each caption and veil change
                // reaches the right entry.
                CaptionField(image.caption, StagedImageTexts.CAPTION_LABEL) { callbacks.onStagedCaptionChanged(image.id, it) }
                VeilSwitch(image.veiled, VeilTexts.IMAGE_SEND_HINT) { callbacks.onStagedVeilChanged(image.id, it) }
            }
            state.galleryVideos.forEach { video ->
                HorizontalDivider()
                Text("${video.fileName} · ${video.sizeLabel(state.videoQuality)}", style = MaterialTheme.typography.bodyMedium)
                CaptionField(video.caption, StagedVideoTexts.CAPTION_LABEL) { callbacks.onGalleryVideoCaptionChanged(video.id, it) }
                VeilSwitch(video.veiled, VeilTexts.VIDEO_SEND_HINT) { callbacks.onGalleryVideoVeilChanged(video.id, it) }
            }
        }
    }
}

/**
 * The staged sheets share this layout: a title, their content, and Cancel and Send at the end.
 */
@Composable
private fun StagedColumn(
    title: String,
    onCancel: () -> Unit,
    cancelLabel: String,
    onSend: () -> Unit,
    sendReady: Boolean,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.padding(horizontal = 24.dp).padding(bottom = 24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge)
        content()
        Row(modifier = Modifier.align(Alignment.End)) {
            TextButton(onClick = onCancel) { Text(cancelLabel) }
            // Send is disabled while the sheet isn't ready.
            TextButton(onClick = onSend, enabled = sendReady) { Text(PollTexts.SEND) }
        }
    }
}

/**
 * A full-width caption field that reports every change to its caller; the caller's state holds the
 * text.
 */
@Composable
private fun CaptionField(caption: String, label: String, onChanged: (String) -> Unit) {
    OutlinedTextField(
        value = caption,
        onValueChange = onChanged,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth(),
    )
}

/** Send veiled, with the hint that says what that means. */
@Composable
private fun VeilSwitch(veiled: Boolean, hint: String, onChanged: (Boolean) -> Unit) {
    // The hint shows only while the box is checked, to say what a veiled send means.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = veiled, onCheckedChange = onChanged)
        Column {
            Text(VeilTexts.SEND, style = MaterialTheme.typography.bodyMedium)
            if (veiled) Text(hint, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The label of the header's notification button. */
private const val NOTIFICATIONS_LABEL = "Benachrichtigungen"
