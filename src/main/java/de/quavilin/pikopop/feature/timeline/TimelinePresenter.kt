/*
 * Runs the timeline screen of one room. Each UI event arrives through an on* method, and each
 * visible result goes out through one MutableStateFlow of TimelineUiState. That flow is updated by
 * the presenter, by the collectors started in init and observe, and by the helper objects that
 * receive it. The `timeline` field is null until openTimeline succeeds and again after onLeave, so
 * methods that need it either do nothing or report that the room is not open. Plain text goes
 * through the outbox sender; media, stickers, reactions, redactions and retries go to the opened
 * RoomTimeline, and their failures land in actionError. Staged videos and files hold temporary
 * copies that are discarded when replaced, refused, failed or left behind, and saving media either
 * writes straight to the gallery or parks it until a destination is chosen.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.ImagePreferences
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.TimelinePreferences
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.crypto.UnverifiedSendGuard
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.outbox.OutboxFlusher
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber
import de.quavilin.pikopop.core.media.ImageCompressor
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.OutgoingFileFactory
import de.quavilin.pikopop.core.media.OutgoingFileRules
import de.quavilin.pikopop.core.media.OutgoingImageWire
import de.quavilin.pikopop.core.media.OutgoingVideoFactory
import de.quavilin.pikopop.core.media.OutgoingVideoRules
import de.quavilin.pikopop.core.media.OutgoingVideoWire
import de.quavilin.pikopop.core.media.SavedFile
import de.quavilin.pikopop.core.media.SavedMedia
import de.quavilin.pikopop.core.media.SavedMediaName
import de.quavilin.pikopop.core.media.SavedPhoto
import de.quavilin.pikopop.core.media.SavedVideo
import de.quavilin.pikopop.core.media.StickerAdoption
import de.quavilin.pikopop.core.media.UnavailableMediaSaver
import de.quavilin.pikopop.core.media.VideoCompressionPlan
import de.quavilin.pikopop.core.media.VideoCompressionRules
import de.quavilin.pikopop.core.media.VideoCompressor
import de.quavilin.pikopop.core.media.VideoPlayback
import de.quavilin.pikopop.core.media.VoicePlayback
import de.quavilin.pikopop.core.media.VoiceSpeed
import de.quavilin.pikopop.feature.composer.ComposerMode
import de.quavilin.pikopop.feature.composer.TypingThrottle
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The defaulted parameters are seams: nowMillis is the clock for saved file names and the outbox
 * flusher, and the two prepare functions default to the wire preparation used before images and
 * videos are sent. A null autoSavePreferences means no auto-save state is collected and
 * onRoomAutoSaveChosen does nothing.
 */
class TimelinePresenter(
    internal val roomId: String,
    internal val repository: MatrixRepository,
    private val securityPreferences: SecurityPreferences,
    private val sender: OutgoingMessageSender,
    private val scope: CoroutineScope,
    private val imagePreferences: ImagePreferences,
    private val compressor: ImageCompressor,
    private val videoPreferences: VideoPreferences,
    private val videoCompressor: VideoCompressor,
    private val roomReadSink: RoomReadSink,
    internal val nowMillis: () -> Long = System::currentTimeMillis,
    private val prepareOutgoingImage: (OutgoingImage) -> Result<OutgoingImage> = { original ->
        OutgoingImageWire.prepare(original)
    },
    private val prepareOutgoingVideo: (OutgoingVideo) -> Result<OutgoingVideo> = { original ->
        OutgoingVideoWire.prepare(original)
    },
    internal val typingThrottle: TypingThrottle = TypingThrottle(),
    private val voicePlayback: VoicePlayback = VoicePlayback(repository),
    private val videoPlayback: VideoPlayback = VideoPlayback(repository, scope),
    private val mediaSaver: MediaSaver = UnavailableMediaSaver,
    private val timelinePreferences: TimelinePreferences = UntouchedTimelinePreferences,
    locationSource: LocationSource = UnavailableLocationSource,
    liveLocationLauncher: LiveLocationLauncher = UnavailableLiveLocationLauncher,
    richTextContext: CoroutineContext = Dispatchers.Default,
    private val autoSavePreferences: AutoSavePreferences? = null,
) {
    // Media waiting for the user to pick a destination. It is set together with awaitedVideoFile
    // in offerToSave and cleared together with it in onSaveDestinationChosen and
    // releaseAwaitedSave.
    private var awaitedDestination: SavedMedia? = null
    // Decrypted file belonging to the awaited save. Whoever clears it closes it, except
    // onSaveDestinationChosen, which hands it on and closes it after the write.
    private var awaitedVideoFile: MediaFile? = null
    // Set by onNewestVisible and never reset here, so once the newest row has been seen, only
    // onScreen and followNewest decide whether reading is marked.
    private var hasSeenNewest = false
    // Id of the last event marked read, so the same newest event is not sent as read again on
    // every snapshot.
    private var lastMarkedEventId: String? = null
    // Snapshot-derived record of the last older-page request; continueThroughHiddenPage compares
    // later states against it to decide whether to ask again.
    private var olderEventsRequest: OlderEventsRequest? = null
    // Toggled by onScreenResumed and onScreenPaused; read receipts are only sent while it is true.
    private var onScreen = false

    /** The opened room's timeline; `null` until the room has been opened. */
    internal var timeline: RoomTimeline? = null

    // Rich bodies are parsed on richTextContext, Dispatchers.Default unless injected, so parsing
    // stays off the caller's thread.
    private val richBodies = RichBodyCache(richTextContext)

    // The one state every helper below shares; they receive this same flow and update it directly
    // rather than returning results.
    internal val states = MutableStateFlow(TimelineUiState(roomId = roomId))

    // Plain field, not UI state, starting at true until the preference emits; markNewestRead
    // passes it to markAsRead.
    private var sendPublicReadReceipts = true

    private val stagedImages = StagedImages(states, scope, compressor)

    private val videoCompressions = VideoCompressions(states, scope, videoCompressor)

    private val roomDetails = RoomDetailsEditing(roomId, repository, states, scope)

    private val roomNotification = RoomNotificationChoice(roomId, repository, states, scope)

    private val mediaGallery = MediaGalleryBrowsing(roomId, repository, states, scope)

    // Polls and locations get `{ timeline }` rather than the value, because at construction the
    // field is still null; the lambda reads whatever is open when it runs.
    private val polls = TimelinePolls(states, scope, { timeline }, ::askForJumpToNewest)

    private val locations = TimelineLocations(states, scope, locationSource, { timeline }, ::askForJumpToNewest)

    // The repository fills two constructor roles here, and locations::saidSwitchedOff lets live
    // sharing ask the one-off location helper whether a precision is switched off.
    private val liveLocations =
        TimelineLiveLocations(
            roomId,
            repository,
            repository,
            states,
            scope,
            liveLocationLauncher,
            locationSource,
            nowMillis,
            locations::saidSwitchedOff,
        )

    val state: StateFlow<TimelineUiState> = states.asStateFlow()

    // Each collector runs in its own coroutine in scope for as long as the scope lives, so a
    // long-running collect cannot block the others; opening the timeline comes last and starts the
    // per-timeline collectors only on success.
    init {
        scope.launch {
            repository.observeRoom(roomId).collect { summary ->
                states.update { it.copy(room = summary) }
            }
        }
        scope.launch {
            repository.observePresence().collect { presence ->
                states.update { it.copy(presences = presence) }
            }
        }
        scope.launch {
            sender.pending().collect { pending ->
                states.update { it.copy(pending = pending) }
            }
        }
        scope.launch {
            voicePlayback.state().collect { playback ->
                states.update { it.copy(voicePlayback = playback) }
            }
        }
        scope.launch {
            videoPlayback.state().collect { playback ->
                states.update { it.copy(video = playback) }
            }
        }
        // A failing outbox flusher ends quietly.
        scope.launch {
            runCatching {
                // The flusher gets the pending outbox list, a flow that is true only while the
                // sync state is Syncing, a flush callback and the clock; all scheduling decisions
                // sit inside OutboxFlusher.
                OutboxFlusher(
                    sender.pending(),
                    repository.observeSyncState().map { it == SyncState.Syncing },
                    { sender.flush() },
                    nowMillis,
                ).run()
            }
        }
        scope.launch {
            securityPreferences.warnAboutUnverifiedSessions().collect { warn ->
                states.update { it.copy(warnAboutUnverifiedSessions = warn) }
            }
        }
        scope.launch {
            // Stored without a state update because no UI shows it; only the next read receipt
            // uses it.
            securityPreferences.sendPublicReadReceipts().collect { sendPublicReadReceipts = it }
        }
        scope.launch {
            imagePreferences.compressImages().collect { compress ->
                states.update { it.copy(compressImages = compress) }
            }
        }
        scope.launch {
            videoPreferences.videoQuality().collect { quality ->
                states.update { it.copy(videoQuality = quality) }
            }
        }
        // Auto-save only applies when the saver needs no destination picked by the user.
        autoSavePreferences?.takeIf { !mediaSaver.needsDestination }?.let { preferences ->
            scope.launch {
                preferences.room(roomId).collect { save ->
                    states.update { it.copy(roomAutoSave = save) }
                }
            }
        }
        scope.launch {
            timelinePreferences.hideUnknownEvents().collect { hide ->
                states.update { it.copy(hideUnknownEvents = hide) }
            }
        }
        scope.launch {
            // Refusal checks for videos, files and stickers read maxUploadBytes from state, so
            // until this arrives they use TimelineUiState's initial value.
            val maxUploadSize = repository.maxUploadSize()
            states.update { it.copy(maxUploadBytes = maxUploadSize) }
        }
        scope.launch {
            val read = repository.imagePacks().getOrNull()
            // True only when reading the packs succeeded and at least one pack has a sticker: a
            // failure, no packs, or packs that are all empty give false, which hides the sticker
            // actions.
            val hasStickers = read?.packs?.any { it.stickers.isNotEmpty() } == true
            states.update { it.copy(stickersAvailable = hasStickers) }
        }
        scope.launch {
            // On failure the exception message is shown, or the fixed German text when the message
            // is null; timeline then stays null for the presenter's lifetime.
            repository.openTimeline(roomId)
                .onSuccess { opened ->
                    timeline = opened
                    observe(opened)
                }
                .onFailure { e ->
                    states.update {
                        it.copy(openFailure = e.message ?: "Der Raum konnte nicht ge\u00f6ffnet werden")
                    }
                }
        }
    }

    // `this` is the launched coroutine's scope, so mark-read launches from the snapshot and typing
    // collectors become children of those collectors.
    private fun observe(opened: RoomTimeline) {
        scope.launch { observeReceipts(opened, this) }
        scope.launch { observeTyping(opened, this) }
        scope.launch { observeDrafts(opened, this) }
        scope.launch { observeUploads(opened) }
        scope.launch { observeMemberTrust(opened) }

        scope.launch { fillEmptyHistory(opened) }
    }

    /** Requests older history whenever the timeline shows no event rows. */
    private suspend fun fillEmptyHistory(opened: RoomTimeline) {
        // The counter belongs to this one collector and survives across emissions, capping
        // automatic pages at HISTORY_FILL_ATTEMPTS per opened timeline.
        var emptyPagesRequested = 0
        // Because of distinctUntilChanged, a page is requested only when the flag changes to true;
        // if the room stays empty after a page, another request needs the flag to turn false and
        // then true again.
        states
            .map { it.needsHistoryFill }
            .distinctUntilChanged()
            .collect { needed ->
                if (!needed || emptyPagesRequested >= HISTORY_FILL_ATTEMPTS) {
                    return@collect
                }
                emptyPagesRequested += 1
                opened.paginateBackwards()
            }
    }

    public fun onReachedTop() {
        // No request once the start of history is reached or while a page is loading, so repeated
        // scroll-to-top events do not stack requests.
        if (states.value.historyStartReached || states.value.isPaginating) {
            return
        }
        requestOlderEvents()
    }

    /** Retry a failed backwards page. */
    public fun onRetryPagination() {
        // Unlike onReachedTop, this does not check historyStartReached, so a retry is sent
        // whenever nothing is loading.
        if (states.value.isPaginating) {
            return
        }
        requestOlderEvents()
    }

    /**
     * Ask for one older page.
     */
    private fun requestOlderEvents() {
        // The request is recorded from the current state before the page is asked for, giving
        // continueThroughHiddenPage the baseline it compares later snapshots against.
        olderEventsRequest = OlderEventsRequest.of(states.value)
        scope.launch { timeline?.paginateBackwards() }
    }

    // Runs after every snapshot. If the last page brought only hidden events, it asks for one more
    // page, repeating until an outcome settles, so the user does not see a scroll that loaded
    // nothing. Settled forgets the request, and Pending waits for the next snapshot.
    private fun continueThroughHiddenPage() {
        val request = olderEventsRequest
        if (request != null) {
            when (request.outcome(states.value)) {
                OlderEventsOutcome.Settled -> olderEventsRequest = null
                OlderEventsOutcome.OnlyHiddenArrived -> requestOlderEvents()
                OlderEventsOutcome.Pending -> Unit
            }
        }
    }

    public fun onScrolledAwayFromNewest() {
        states.update { it.copy(followNewest = false) }
    }

    private fun askForJumpToNewest() {
        // jumpToNewest is a counter, not a flag, so every request is a new value even when
        // followNewest is already true; for example, 3 becomes 4 and the UI reacts again.
        states.update { it.copy(followNewest = true, jumpToNewest = it.jumpToNewest + 1) }
    }

    public fun onNewestVisible() {
        hasSeenNewest = true
        states.update { it.copy(followNewest = true) }
        scope.launch { markNewestReadIfFollowing() }
    }

    public fun onDraftChanged(value: String) {
        // The composer is updated at once; storing the draft and the typing notice follow in a
        // coroutine, in that order.
        states.update { it.copy(composer = it.composer.typed(value)) }
        scope.launch {
            persistDraft(value)
            updateTyping(value)
        }
    }

    // The snapshot is read before anything changes. Text and mode must be taken from it before
    // afterSend resets the composer, or the outgoing body and reply or edit target would be lost.
    public fun onSend() {
        val snapshot = states.value
        if (!snapshot.composer.canSend) {
            return
        }
        // If the send is held for unverified members, the composer keeps its text so confirming
        // can send it later.
        if (holdIfUnverified(HeldSend.Text)) {
            return
        }
        states.update { it.copy(pendingUnverifiedSend = null, heldSend = null) }
        val text = snapshot.composer.outgoingBody
        val mode = snapshot.composer.mode
        states.update { it.copy(composer = it.composer.afterSend()) }
        // Always land on the newest page when we send, so our own message is visible
        // the moment it appears.
        askForJumpToNewest()
        scope.launch { sendOutgoing(mode, text) }
    }

    /**
     * Sends the held message after the user confirmed sending despite unverified devices.
     */
    public fun onUnverifiedSendConfirmed() {
        // A null heldSend means nothing is waiting. For text, onSend runs again and
        // holdIfUnverified now returns false because heldSend is still set, so the send goes
        // through. For a sticker the hold is cleared first, then it is dispatched directly.
        when (val held = states.value.heldSend ?: return) {
            HeldSend.Text -> onSend()
            is HeldSend.StickerSend -> {
                states.update { it.copy(pendingUnverifiedSend = null, heldSend = null) }
                dispatchSticker(held.sticker, held.inReplyToEventId)
            }
        }
    }

    public fun onUnverifiedSendDismissed() {
        states.update { it.copy(pendingUnverifiedSend = null, heldSend = null) }
    }

    public fun onStickerRequested() {
        if (!states.value.stickerActionAvailable) {
            return
        }
        // In reply mode the sticker picker opens as a reply to the same target; otherwise it sends
        // a plain sticker.
        val replyToPickFor = (states.value.composer.mode as? ComposerMode.Reply)?.target
        val purpose = replyToPickFor?.let(StickerPurpose::Reply) ?: StickerPurpose.Send
        states.update { it.copy(stickerPurpose = purpose) }
    }

    public fun onStickerReplyRequested(target: EventRef) {
        if (!states.value.stickersAvailable) {
            return
        }
        states.update { it.copy(stickerPurpose = StickerPurpose.Reply(target)) }
    }

    public fun onStickerReactionRequested(target: EventRef) {
        if (!states.value.stickersAvailable) {
            return
        }
        states.update { it.copy(stickerPurpose = StickerPurpose.React(target)) }
    }

    public fun onStickerPickerDismissed() {
        states.update { it.copy(stickerPurpose = null) }
    }

    // A null purpose means the picker was already dismissed, so the pick is ignored. A reaction
    // purpose toggles a reaction keyed by the sticker's label and skips the unverified check.
    // Reply and send purposes may be held like text.
    public fun onStickerPicked(
        sticker: Sticker,
    ) {
        val purpose = states.value.stickerPurpose ?: return
        states.update { it.copy(stickerPurpose = null) }
        if (purpose is StickerPurpose.React) {
            onToggleReaction(purpose.target, sticker.label)
            return
        }
        val replyTo = (purpose as? StickerPurpose.Reply)?.target?.value
        if (!holdIfUnverified(HeldSend.StickerSend(sticker = sticker, inReplyToEventId = replyTo))) {
            dispatchSticker(sticker, replyTo)
        }
    }

    private fun dispatchSticker(sticker: Sticker, inReplyToEventId: String?) {
        askForJumpToNewest()
        scope.launch {
            timeline?.sendSticker(sticker, inReplyToEventId)?.reportFailure()
        }
    }

    // Returns false while something is already held, which is what lets a confirmed send pass on
    // the second call. Otherwise the guard is asked for unverified members, using the room's
    // encryption, the warning preference and the collected member trust. An empty result sends
    // normally, and a non-empty one stores the list and the held send and reports true.
    private fun holdIfUnverified(held: HeldSend): Boolean {
        val current = states.value
        if (current.heldSend != null) return false
        val unverified = UnverifiedSendGuard.unverifiedMembers(
            roomIsEncrypted = current.room?.isEncrypted == true,
            warningEnabled = current.warnAboutUnverifiedSessions,
            trust = current.memberTrust,
        )
        if (unverified.isEmpty()) return false
        states.update { it.copy(pendingUnverifiedSend = unverified, heldSend = held) }
        return true
    }

    public fun onExplainUndecryptable(
        target: EventRef,
    ): Unit = states.update { it.copy(explaining = target) }

    public fun onExplanationDismissed(): Unit = states.update { it.copy(explaining = null) }

    public fun onRetryDecryption(): Unit {
        // Without a session id in the explained content there is nothing to retry, and the dialog
        // stays open.
        val sessionId = states.value.explainedContent?.sessionId ?: return
        states.update { it.copy(explaining = null) }
        scope.launch { timeline?.retryDecryption(listOf(sessionId))?.reportFailure() }
    }

    public fun onRetryReplyDetails(
        target: EventRef,
    ) {
        // Only remote event references carry an id the server can resolve, so local echoes are
        // ignored.
        val eventId = (target as? EventRef.Remote)?.value ?: return
        scope.launch { timeline?.retryReplyDetails(eventId)?.reportFailure() }
    }

    public fun onReply(
        target: EventRef,
    ): Unit {
        // The excerpt comes from the event content, so the reply preview shows the same
        // description as other event summaries.
        val event = eventOf(target) ?: return
        states.update {
            it.copy(
                composer = it.composer.replyingTo(
                    target = target,
                    senderName = event.senderName,
                    excerpt = TimelineEventDescriber.describe(event.content),
                ),
            )
        }
    }

    public fun onEdit(
        target: EventRef,
    ): Unit {
        val content = eventOf(target)?.content ?: return
        // Only text, notice and emote bodies can be edited; any other content, or an event not in
        // the message list, leaves the composer unchanged.
        val body = when (content) {
            is MessageContent.Text -> content.body
            is MessageContent.Notice -> content.body
            is MessageContent.Emote -> content.body
            else -> return
        }
        states.update { it.copy(composer = it.composer.editing(target, body)) }
    }

    public fun onComposerCancelled(): Unit = states.update { it.copy(composer = it.composer.cancelled()) }

    public fun onDeleteRequested(
        target: EventRef,
    ): Unit = states.update { it.copy(pendingDeletion = target) }

    public fun onDeleteDismissed(): Unit = states.update { it.copy(pendingDeletion = null) }

    public fun onDeleteConfirmed(): Unit {
        val target = states.value.pendingDeletion ?: return
        states.update { it.copy(pendingDeletion = null) }
        // Redacts with a null reason; the pending deletion is cleared before the call, so a
        // failure only shows as actionError.
        scope.launch { timeline?.redact(target, null)?.reportFailure() }
    }

    public fun onRetrySend(
        target: EventRef,
    ): Unit {
        val event = eventOf(target) ?: return
        scope.launch { timeline?.retry(event)?.reportFailure() }
    }

    fun onSharedText(text: String) {
        if (text.isBlank()) return
        states.update {
            // Trimmed draft and trimmed text are joined with one space, skipping blank parts: a
            // draft of "  hi " plus "there" gives "hi there", and an empty draft gives just
            // "there".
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
        // Both a thrown exception and a returned failure from sender.retry reach reportFailure,
        // because the catch result is turned back into a failed Result.
        scope.launch { runCatching { sender.retry(id) }.getOrElse { Result.failure(it) }.reportFailure() }
    }

    fun onDiscardPending(id: String) {
        // Failures while discarding are ignored and never reach the UI.
        scope.launch { runCatching { sender.discard(id) } }
    }

    fun onToggleReaction(target: EventRef, key: String) {
        scope.launch { timeline?.toggleReaction(target, key)?.reportFailure() }
    }

    // Sends the image as given, without the prepareOutgoingImage step that staged images go
    // through.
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
        // The size and quality check comes before the room check, and both paths discard the
        // picked video's temporary copy before reporting.
        OutgoingVideoRules.uploadRefusal(video, states.value.videoQuality, states.value.maxUploadBytes)?.let { refusal ->
            OutgoingVideoFactory.discard(video)
            states.update { it.copy(actionError = refusal) }
            return
        }

        if (timeline == null) {
            OutgoingVideoFactory.discard(video)
            states.update { it.copy(actionError = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist") }
            return
        }

        // Ein zuvor vorgemerktes Video wird verworfen und durch das neue ersetzt.
        states.value.stagedVideo?.let { replaced -> OutgoingVideoFactory.discard(replaced.original) }
        states.update { it.copy(stagedVideo = StagedVideo(video)) }
    }

    fun onStagedVideoCaptionChanged(caption: String) {
        states.update { current ->
            current.copy(stagedVideo = current.stagedVideo?.copy(caption = caption))
        }
    }

    fun onStagedVideoVeilChanged(enabled: Boolean) {
        states.update { current ->
            current.copy(stagedVideo = current.stagedVideo?.copy(veiled = enabled))
        }
    }

    fun onSendStagedVideo() {
        val staged = states.value.stagedVideo ?: return
        // Close the composer before the upload itself starts.
        states.update { it.copy(stagedVideo = null) }
        // The open timeline is captured now, so the send continues with it even if onLeave later
        // clears the field.
        val open = timeline
        if (open == null) {
            OutgoingVideoFactory.discard(staged.original)
            states.update {
                it.copy(
                    actionError = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist",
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
        // Images are staged even when no room is open; only the videos depend on the timeline.
        stagedImages.stage(selection.images)

        if (selection.videos.isEmpty()) return
        val open: RoomTimeline? = timeline
        if (open == null) {
            selection.videos.forEach(OutgoingVideoFactory::discard)
            states.update {
                it.copy(
                    actionError = "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist",
                )
            }
            return
        }

        // Each video is paired with its refusal, null when accepted. With three videos where one
        // is too large, two become gallery entries and the third is discarded, and
        // PickedMedia.refusalOf turns the collected refusals into one error.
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

        PickedMedia.refusalOf(candidates.mapNotNull { (_, refusal) -> refusal })?.let { refusal ->
            states.update { it.copy(actionError = refusal) }
        }
    }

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
                    if (video.id == id) video.copy(veiled = enabled) else video
                },
            )
        }
    }

    fun onSendStagedMedia() {
        // Images and videos are read before the staging is cleared below, because the send works
        // on these lists after the state has been emptied.
        val images = states.value.stagedImages
        val videos = states.value.galleryVideos
        val current = states.value
        if (!current.stagedMediaOpen || !current.stagedSendReady) return
        val open = timeline
        if (open == null) {
            // Without an open room the staging is kept, and the video wording is used only when
            // there are no images.
            val message = if (images.isEmpty()) {
                "Das Video wurde nicht gesendet, weil der Raum nicht geöffnet ist"
            } else {
                "Das Bild wurde nicht gesendet, weil der Raum nicht geöffnet ist"
            }
            states.update { it.copy(actionError = message) }
            return
        }
        // The compression choice is taken at tap time, so a later preference change does not
        // affect this send.
        val compress = states.value.compressImages

        // Clear the staging before the send starts.
        stagedImages.discard()
        states.update {
            it.copy(
                galleryVideos = emptyList(),
            )
        }
        askForJumpToNewest()
        scope.launch { sendStagedMedia(images, videos, compress, open) }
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
        // The size rule is checked before the room; both refusals discard the picked file's
        // temporary copy.
        val refusal = OutgoingFileRules.refusal(file.sizeBytes, states.value.maxUploadBytes)
        if (refusal != null) {
            OutgoingFileFactory.discard(file)
            states.update { it.copy(actionError = refusal) }
            return
        }
        val open = timeline
        if (open == null) {
            OutgoingFileFactory.discard(file)
            states.update {
                it.copy(
                    actionError = "Die Datei wurde nicht gesendet, weil der Raum nicht geöffnet ist",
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

    // The staging is cleared before sending so the composer closes. If the send fails, the
    // prepared copy from toSend is discarded and the error shown. Without a room the original is
    // discarded instead.
    fun onSendStagedFile() {
        val stagedFile = states.value.stagedFile ?: return
        states.update { it.copy(stagedFile = null) }
        val open = timeline
        if (open != null) {
            val file = stagedFile.toSend()
            askForJumpToNewest()
            scope.launch {
                val result = open.sendFile(file)
                if (result.exceptionOrNull() != null) {
                    OutgoingFileFactory.discard(file)
                }
                result.reportFailure()
            }
            return
        }
        OutgoingFileFactory.discard(stagedFile.original)
        states.update { it.copy(actionError = "Die Datei wurde nicht gesendet, weil der Raum nicht ge\u00f6ffnet ist") }
    }

    fun onDiscardStagedFile() {
        discardStagedFile()
    }

    private fun discardStagedFile() {
        val stagedFile = states.value.stagedFile ?: return
        states.update { it.copy(stagedFile = null) }
        OutgoingFileFactory.discard(stagedFile.original)
    }

    internal suspend fun sendStaged(open: RoomTimeline, staged: StagedVideo) {
        val video = staged.toSend()
        // Keep sends the video as it is. Transcode hands it to videoCompressions, which later
        // calls back with the compressed video or a reason that becomes actionError. The jump to
        // newest happens only when the actual send starts.
        when (val plan = VideoCompressionRules.plan(video, states.value.videoQuality)) {
            is VideoCompressionPlan.Keep -> {
                askForJumpToNewest()
                open.sendPrepared(video)
            }
            is VideoCompressionPlan.Transcode ->
                videoCompressions.start(video, plan, { compressed -> sendCompressedVideo(open, compressed) }) { reason ->
                    states.update { it.copy(actionError = reason) }
                }
        }
    }

    private suspend fun sendCompressedVideo(open: RoomTimeline, compressed: OutgoingVideo) {
        // Compression does not guarantee the limit, so the compressed size is checked again, and a
        // video still too large is discarded rather than sent.
        val refusal = OutgoingVideoRules.refusal(compressed.sizeBytes, states.value.maxUploadBytes)
        if (refusal != null) {
            OutgoingVideoFactory.discard(compressed)
            states.update { it.copy(actionError = refusal) }
            return
        }
        askForJumpToNewest()
        open.sendPrepared(compressed)
    }

    // Prepares the video for upload, dropping the local copy if preparing fails, then sends it.
    private suspend fun RoomTimeline.sendPrepared(video: OutgoingVideo) {
        val prepared = prepareOutgoingVideo(video)
        // Only a failed preparation discards the local copy; after that, a prepare failure and a
        // send failure are both reported once through the same Result chain.
        if (prepared.exceptionOrNull() != null) {
            OutgoingVideoFactory.discard(video)
        }
        prepared
            .mapCatching { ready -> sendVideo(ready).getOrThrow() }
            .reportFailure()
    }

    fun onLocationRequested(precision: LocationPrecision) {
        locations.requested(precision)
        // Asking for a one-off location also tells live sharing that permission is wanted.
        liveLocations.permissionWanted()
    }

    fun onLocationPermissionDenied() {
        locations.permissionDenied()
    }

    fun onSendLocation() {
        locations.send()
    }

    fun onLocationRetried() {
        locations.retried()
    }

    fun onLocationDismissed() {
        locations.dismissed()
    }

    // Resuming can mark the room read right away if the newest row was already seen and is still
    // followed.
    fun onScreenResumed() {
        onScreen = true
        locations.resumed()
        scope.launch { markNewestReadIfFollowing() }
    }

    fun onScreenPaused() {
        onScreen = false
    }

    fun onLiveLocationRequested(precision: LocationPrecision) {
        // When the one-off helper reports the location switched off for this precision, live
        // sharing is not started; otherwise the one-off dialog is closed first.
        if (locations.saidSwitchedOff(precision)) return
        locations.dismissed()
        liveLocations.requested(precision)
    }

    fun onLiveLocationDurationChosen(duration: LiveLocationDuration) {
        liveLocations.durationChosen(duration)
    }

    fun onStartLiveLocation() {
        liveLocations.confirmed()
    }

    fun onLiveLocationDismissed() {
        liveLocations.dismissed()
    }

    fun onStopLiveLocation() {
        liveLocations.stop()
    }

    fun onOwnPositionWanted(precision: LocationPrecision) {
        liveLocations.ownPositionWanted(precision)
    }

    fun onPollRequested() {
        polls.requested()
    }

    fun onPollDraftChanged(draft: PollDraft) {
        polls.draftChanged(draft)
    }

    fun onSendPoll() {
        polls.send()
    }

    fun onPollDismissed() {
        polls.dismissed()
    }

    fun onPollVote(target: EventRef, answerId: String) {
        polls.vote(target, answerId)
    }

    fun onPollEndRequested(target: EventRef) {
        polls.endRequested(target)
    }

    fun onPollEndConfirmed() {
        polls.endConfirmed()
    }

    fun onPollEndDismissed() {
        polls.endDismissed()
    }

    fun onCancelCompression(id: String) {
        videoCompressions.cancel(id)
    }

    fun onVideoOpened(content: MessageContent.Video) {
        videoPlayback.open(content)
    }

    fun onVideoClosed() {
        videoPlayback.close()
    }

    fun onToggleVoice(key: String, media: MediaRef?) {
        voicePlayback.toggle(key, media)
    }

    fun onVoiceSpeed(speed: VoiceSpeed) {
        voicePlayback.speed(speed)
    }

    fun onSeekVoice(key: String, media: MediaRef?, fraction: Float) {
        voicePlayback.seek(key, media, fraction)
    }

    fun onToggleRecordingReview(file: File) {
        // The recording under review plays under the fixed key "voice-review", separate from
        // timeline voice messages.
        voicePlayback.toggleFile("voice-review", file)
    }

    fun onVoiceRecorded(voice: OutgoingVoiceMessage) {
        // Playback stops before sending. Without an open timeline the voice message is not sent
        // and no error is shown.
        voicePlayback.stop()
        scope.launch {
            timeline?.let { open -> open.sendVoiceMessage(voice).reportFailure() }
        }
    }

    fun onCancelUpload(id: String) {
        scope.launch { timeline?.cancelUpload(id)?.reportFailure() }
    }

    fun onRetryUpload(id: String) {
        scope.launch { timeline?.retryUpload(id)?.reportFailure() }
    }

    /** Shows [reason] as the attachment error. */
    fun onAttachmentFailed(reason: String) {
        states.update { it.copy(actionError = reason) }
    }

    /** Downloads the image and offers its bytes for saving as a photo. */
    fun onSavePhoto(image: MessageContent.Image) {
        // A missing source fails at once. The file name is built from the image and the current
        // time, and the bytes go to offerToSave.
        val source = image.source ?: return reportSaveFailure("Das Bild konnte nicht gespeichert werden")
        scope.launch {
            val bytes = repository.loadMedia(source).getOrElse { return@launch reportSaveFailure("Das Bild konnte nicht gespeichert werden") }
            val media = SavedPhoto(SavedMediaName.of(image, nowMillis()), SavedMediaName.mimeTypeOf(image), bytes)
            offerToSave(media)
        }
    }

    /** Loads the decrypted video as a file and offers it for saving. */
    fun onSaveVideo(video: MessageContent.Video) {
        val source = video.source ?: return reportSaveFailure("Das Video konnte nicht gespeichert werden")
        scope.launch { saveVideo(video, source) }
    }

    /** Downloads a file attachment and offers it for saving. */
    fun onSaveFile(file: MessageContent.FileAttachment) {
        val source = file.source ?: return reportSaveFailure("Die Datei konnte nicht gespeichert werden")
        scope.launch { saveFile(file, source) }
    }

    /**
     * Saves [media] straight to the gallery, or, where the saver needs a
     * destination, keeps it (and [decrypted]) and asks the user for one.
     * After a direct save [decrypted] is closed.
     */
    internal suspend fun offerToSave(
        media: SavedMedia,
        decrypted: MediaFile? = null,
    ) {
        // Without a needed destination the media is written to the gallery and the decrypted file
        // is closed right after. Otherwise any earlier awaited save is released first so its file
        // is closed, the media is parked, and a request with name, video flag and file mime type
        // is shown.
        if (!mediaSaver.needsDestination) {
            reportSave(mediaSaver.saveToGallery(media), media)
            decrypted?.let { runCatching { it.close() } }
            return
        }
        releaseAwaitedSave()
        awaitedDestination = media
        awaitedVideoFile = decrypted
        states.update { it.copy(mediaSaveRequest = MediaSaveRequest(media.fileName, media is SavedVideo, (media as? SavedFile)?.mimeType)) }
    }

    /** Downloads the sticker, uploads it and merges it into the user's own pack. */
    fun onAdoptSticker(sticker: MessageContent.Sticker) {
        // The chain is load, size check, upload, merge into the user's pack, outcome. A size
        // refusal shows its own reason; every other failure, including a null outcome, shows the
        // same adoption error.
        val source = sticker.source ?: return reportAdoptionFailure()
        scope.launch {
            val bytes = repository.loadMedia(source).getOrElse { return@launch reportAdoptionFailure() }
            StickerAdoption.refusal(bytes.size.toLong(), states.value.maxUploadBytes)?.let { reason ->
                states.update { it.copy(actionError = reason, actionNote = null) }
                return@launch
            }
            val mxc = repository.uploadStickerImage(bytes, StickerAdoption.mimeTypeOf(sticker, bytes)).getOrElse { return@launch reportAdoptionFailure() }
            val draft = StickerAdoption.draftOf(sticker, bytes, mxc)
            val write = repository.editUserPack(PackEdit.MergeImages(listOf(draft))).getOrElse { return@launch reportAdoptionFailure() }
            val outcome = StickerAdoption.outcome(write, draft.shortcode)
            if (outcome == null) reportAdoptionFailure() else states.update { it.copy(actionError = null, actionNote = outcome) }
        }
    }

    fun onSaveDestinationChosen(destination: String) {
        // The awaited fields are cleared before the write starts, so a second choice returns
        // early. The decrypted file is closed after the write whether or not it succeeded, and the
        // destination becomes the success value for reportSave.
        val media = awaitedDestination ?: return
        val file = awaitedVideoFile
        awaitedDestination = null
        awaitedVideoFile = null
        states.update { it.copy(mediaSaveRequest = null) }
        scope.launch {
            reportSave(mediaSaver.writeTo(destination, media).map { destination }, media)
            file?.let { runCatching { it.close() } }
        }
    }

    /**
     * Die gemerkte Speicherung verwerfen; eine bereits geholte Datei wird dabei geschlossen.
     */
    private fun releaseAwaitedSave() {
        awaitedDestination = null
        // Closing may fail; the failure is ignored and the field is cleared anyway.
        awaitedVideoFile?.let { runCatching { it.close() } }
        awaitedVideoFile = null
    }

    fun onSaveDestinationCancelled() {
        releaseAwaitedSave()
        states.update { it.copy(mediaSaveRequest = null) }
    }

    /** Den angezeigten Hinweis schließen. */
    fun onNoteAcknowledged() {
        states.update { it.copy(actionNote = null) }
    }

    /** Angebot verwerfen — nur der Hinweis verschwindet, die Datei bleibt gesichert. */
    fun onSavedFileOfferDismissed() {
        states.update { it.copy(savedFileOffer = null) }
    }

    /** Keine App kann die Datei öffnen — sage es, statt stillschweigend nichts zu tun. */
    fun onSavedFileNotOpenable() {
        states.update {
            it.copy(
                actionError = "Auf diesem Gerät gibt es keine App, die diese Datei öffnen kann",
                savedFileOffer = null,
            )
        }
    }

    fun onErrorAcknowledged() {
        states.update { it.copy(actionError = null) }
    }

    // Playback, gallery, awaited save, running compressions and every staged temporary file are
    // released before the timeline is closed.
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

        val timeline = timeline ?: return
        // The field is cleared before close, so calls made from now on see no open room instead of
        // a closing one.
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

    internal suspend fun markNewestReadIfFollowing() {
        // All three must hold: the screen is visible, the newest row has been seen, and the view
        // still follows the newest.
        if (!onScreen || !hasSeenNewest || !states.value.followNewest) return
        markNewestRead()
    }

    private suspend fun markNewestRead() {
        // The id is recorded before the network call, so snapshots arriving meanwhile do not send
        // it again. The read sink is told even when no timeline is open, once the id has passed
        // this check.
        val id = states.value.messages.lastOrNull()?.event?.ref?.value ?: return
        if (id == lastMarkedEventId) return
        lastMarkedEventId = id
        val timeline = timeline
        if (timeline != null) {
            timeline.markAsRead(sendPublicReadReceipts).reportFailure()
        }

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
        // Without auto-save preferences the choice is ignored.
        val prefs = autoSavePreferences ?: return
        scope.launch { saveRoomAutoSave(prefs, choice) }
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
        // On success a saved file becomes an offer to open it at the destination, while photos and
        // videos show their saved note; either way earlier errors and notes are cleared. A failure
        // shows the media's own not-saved note.
        result.fold(
            onSuccess = { destination ->
                states.update {
                    if (media is SavedFile) {
                        it.copy(
                            actionError = null,
                            actionNote = null,
                            savedFileOffer = SavedFileOffer(uri = destination, mimeType = media.mimeType),
                        )
                    } else {
                        it.copy(
                            actionError = null,
                            actionNote = media.savedNote,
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
                actionError = "Der Sticker ist nicht bei dir gelandet",
                actionNote = null,
            )
        }
    }

    /** Zeigt den Grund, warum nicht gespeichert wurde. */
    internal fun reportSaveFailure(reason: String) {
        // Clears actionNote as well, so a stale success note never shows next to the error.
        states.update { it.copy(actionError = reason, actionNote = null) }
    }

    // A success does nothing. A failure shows its message or the generic German text, and unlike
    // reportSaveFailure it leaves actionNote untouched.
    internal fun Result<*>.reportFailure() {
        exceptionOrNull()?.let { failure ->
            states.update {
                it.copy(
                    actionError = failure.message ?: "Das hat nicht funktioniert",
                )
            }
        }
    }

    /**
     * Folds each snapshot of the room into the state; rich bodies are parsed first, so a row and
     * its formatting arrive together. The newest message is marked read while the view follows it.
     */
    private suspend fun observeReceipts(opened: RoomTimeline, scope: CoroutineScope) {
        // For each snapshot the rich bodies are parsed before the state update, so a row and its
        // formatting arrive together. After the update, polls settle against the new items and the
        // hidden-page check sees the new state, then reading is marked in a child coroutine so the
        // collector is not held up.
        opened.snapshots().collect { snapshot ->
            val bodies = richBodies.bodiesFor(snapshot.items)
            states.update {
                it.copy(items = snapshot.items, loaded = snapshot.loaded, pagination = snapshot.pagination, richBodies = bodies)
            }
            polls.settle(snapshot.items)
            continueThroughHiddenPage()
            scope.launch { markNewestReadIfFollowing() }
        }
    }

    private suspend fun observeTyping(opened: RoomTimeline, scope: CoroutineScope) {
        opened.typingMembers().collect { names -> states.update { it.copy(typingMembers = names) } }
    }

    /** Brings back the draft this room was left with, unless the user has typed since. */
    private fun observeDrafts(opened: RoomTimeline, scope: CoroutineScope) {
        // Runs once when the timeline opens. Text typed before that is kept, and the saved draft
        // is used only when the composer is empty.
        val saved = roomDrafts[opened.roomId] ?: return
        states.update { if (it.composer.draft.isEmpty()) it.copy(composer = it.composer.typed(saved)) else it }
    }

    /**
     * Keeps the draft for this room while the app runs; while a message is edited, the draft set
     * aside is kept instead. A blank draft leaves nothing behind.
     */
    private fun persistDraft(value: String) {
        // While editing, the stashed draft is kept instead of the edit text: editing with "hello"
        // stashed stores "hello" whatever the edit box holds. A blank result removes the room's
        // entry.
        val kept = states.value.composer.stashedDraft ?: value
        if (kept.isBlank()) roomDrafts.remove(roomId) else roomDrafts[roomId] = kept
    }

    /**
     * Text goes through the outbox, which holds it when it is not accepted; a reply and an edit
     * need the open timeline.
     */
    private suspend fun sendOutgoing(mode: ComposerMode, text: String) {
        // Stores whatever the composer holds after afterSend, so a blank composer removes the
        // saved draft for this room.
        persistDraft(states.value.composer.draft)
        updateTyping("")
        when (mode) {
            // Plain text goes to the outbox. A reply goes through sendThrough with the timeline
            // call as its path. An edit needs the open timeline and only reports a failure; with
            // no timeline it does nothing.
            ComposerMode.Write -> sender.sendText(roomId, text)
            is ComposerMode.Reply -> sender.sendThrough(roomId, text) { timeline?.sendReply(text, mode.target.value) }
            is ComposerMode.Edit -> timeline?.editText(mode.target, text)?.reportFailure()
        }
    }

    /** Sends the staged images, each prepared for the wire, then the staged videos. */
    private suspend fun sendStagedMedia(images: List<StagedImage>, videos: List<StagedVideo>, compress: Boolean, open: RoomTimeline) {
        // Images are sent one after another, each prepared with the compression choice; a failure
        // is reported and the next image is still tried. Videos follow, each through the same
        // compression plan as a single staged video.
        images.forEach { staged ->
            prepareOutgoingImage(staged.toSend(compress))
                .mapCatching { ready -> open.sendImage(ready).getOrThrow() }
                .reportFailure()
        }
        videos.forEach { sendStaged(open, it) }
    }

    // Held in the companion, so drafts outlive one presenter and come back when the same room is
    // opened again in this process.
    private companion object {
        /** Drafts by room, kept while the process lives. */
        val roomDrafts = ConcurrentHashMap<String, String>()
    }
}
