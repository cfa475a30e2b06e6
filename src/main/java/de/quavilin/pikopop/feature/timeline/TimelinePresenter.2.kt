package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.ImagePreferences
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.TimelinePreferences
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import de.quavilin.pikopop.core.media.ImageCompressor
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.OutgoingImageWire
import de.quavilin.pikopop.core.media.OutgoingVideoWire
import de.quavilin.pikopop.core.media.UnavailableMediaSaver
import de.quavilin.pikopop.core.media.VideoCompressor
import de.quavilin.pikopop.core.media.VideoPlayback
import de.quavilin.pikopop.core.media.VoicePlayback
import de.quavilin.pikopop.feature.composer.ComposerMode
import de.quavilin.pikopop.feature.composer.TypingThrottle
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

public class TimelinePresenter(
    private val roomId: String,
    private val repository: MatrixRepository,
    private val securityPreferences: SecurityPreferences,
    private val outgoingSender: OutgoingMessageSender,
    private val scope: CoroutineScope,
    private val imagePreferences: ImagePreferences,
    private val imageCompressor: ImageCompressor,
    private val videoPreferences: VideoPreferences,
    private val videoCompressor: VideoCompressor,
    private val readSink: RoomReadSink,
    private val onAppear: () -> Unit = {},
    private val prepareImage: (OutgoingImage) -> Result<OutgoingImage> = { original ->
        OutgoingImageWire.prepare(original)
    },
    private val prepareVideo: (OutgoingVideo) -> Result<OutgoingVideo> = { original ->
        OutgoingVideoWire.prepare(original)
    },
    private val typingThrottle: TypingThrottle = TypingThrottle(),
    private val voicePlayback: VoicePlayback = VoicePlayback(repository),
    private val videoPlayback: VideoPlayback = VideoPlayback(repository, scope),
    private val mediaSaver: MediaSaver = UnavailableMediaSaver,
    private val timelinePreferences: TimelinePreferences = UntouchedTimelinePreferences,
    private val locationSource: LocationSource = UnavailableLocationSource,
    private val liveLocationLauncher: LiveLocationLauncher = UnavailableLiveLocationLauncher,
    private val dispatcher: CoroutineContext = Dispatchers.Default,
    private val autoSavePreferences: AutoSavePreferences? = null,
) {
    private var timeline: RoomTimeline? = null

    private val states = MutableStateFlow(TimelineUiState())
    public val state: StateFlow<TimelineUiState> = states

    /** True once the newest page has been visible. */
    private var hasSeenNewest = false

    private fun observe(opened: RoomTimeline) {
        scope.launch { observeReceipts(opened, this) }
        scope.launch { observeTyping(opened, this) }
        scope.launch { observeDrafts(opened, this) }
        scope.launch { observeSends(opened) }

        // Each observer runs in its own coroutine because each one suspends on its own flow and
        // would block any observer after it.
        scope.launch { fillEmptyHistory(opened) }
    }

    /** Requests older history whenever the timeline shows no event rows. */
    private suspend fun fillEmptyHistory(opened: RoomTimeline) {
        var emptyPagesRequested = 0
        // Only changes in whether any event row is rendered get through, so one older page is
        // requested each time the timeline turns empty, not on every state emission.
        states
            .map { it.timeline.renderedItems.any { row -> row is RenderedRow.Event } }
            .distinctUntilChanged()
            .collect { visible ->
                if (visible) {
                    return@collect
                }
                emptyPagesRequested += 1
                opened.paginateBackwards()
            }
    }

    public fun onReachedTop() {
        // The top edge is ignored once history has no more events or a page is already loading;
        // retry checks only the loading flag.
        if (states.value.historyStartReached || states.value.isPaginating) {
            return
        }
        requestOlderEvents()
    }

    /** Retry a failed backwards page. */
    public fun onRetryPagination() {
        if (states.value.isPaginating) {
            return
        }
        requestOlderEvents()
    }

    private var olderEventsRequest: OlderEventsRequest? = null

    /**
     * Ask for one older page.
     */
    private fun requestOlderEvents() {
        // Snapshots the state before paging so the outcome can later be judged against what was
        // shown when the page was requested.
        olderEventsRequest = OlderEventsRequest.of(states.value)
        // Does nothing while no timeline is open.
        scope.launch { timeline?.paginateBackwards() }
    }

    private fun continueThroughHiddenPage() {
        val request = olderEventsRequest
        if (request != null) {
            // A page that brought only hidden events asks for the next one, a settled page ends
            // the chain, and a pending one waits for more state.
            when (request.outcome(states.value)) {
                OlderEventsOutcome.Settled -> olderEventsRequest = null
                OlderEventsOutcome.OnlyHiddenArrived -> requestOlderEvents()
                OlderEventsOutcome.Pending -> Unit
            }
        }
    }

    public fun onScrolledAwayFromNewest() {
        states.update { it.copy(followsNewest = false) }
    }

    private fun askForJumpToNewest() {
        // The counter makes each jump request a new state value, so a second jump still emits even
        // when the view already follows the newest page.
        states.update { it.copy(followsNewest = true, jumpToNewest = it.jumpToNewest + 1) }
    }

    public fun onNewestVisible() {
        hasSeenNewest = true
        states.update { it.copy(followsNewest = true) }
        // The flag is set first, then read is marked from a coroutine.
        scope.launch { markNewestReadIfFollowing() }
    }

    public fun onDraftChanged(value: String) {
        states.update { it.copy(composer = it.composer.typed(value)) }
        scope.launch { persistDraft(value) }
    }

    public fun onSend() {
        val snapshot = states.value
        if (!snapshot.composer.canSend) {
            return
        }
        if (holdIfUnverified(HeldSend.Text)) {
            return
        }
        // Reaching this point means the send is not held, so any earlier prompt and held send are
        // cleared.
        states.update { it.copy(unverifiedIdentities = null, heldSend = null) }
        // Body and mode come from the snapshot taken before afterSend resets the composer, so the
        // send uses what the user had typed.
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
        // Without a held send there is nothing to confirm.
        when (val held = states.value.heldSend ?: return) {
            // Re-runs the normal send path, which reads the composer as it is now.
            HeldSend.Text -> onSend()
            is HeldSend.StickerSend -> {
                // The held state is cleared before the sticker goes out.
                states.update { it.copy(unverifiedIdentities = null, heldSend = null) }
                dispatchSticker(held.sticker, held.inReplyToEventId)
            }
        }
    }

    public fun onUnverifiedSendDismissed() {
        states.update { it.copy(unverifiedIdentities = null, heldSend = null) }
    }

    public fun onStickerRequested() {
        if (!states.value.stickerActionAvailable) {
            return
        }
        // A composer in reply mode turns the picked sticker into a reply to that target.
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

}
