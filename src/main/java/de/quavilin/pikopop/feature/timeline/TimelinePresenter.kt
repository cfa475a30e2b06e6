package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.ImagePreferences
import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.SecurityPreferences
import de.quavilin.pikopop.core.matrix.TimelinePreferences
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.outbox.OutboxFlusher
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.push.RoomReadSink
import de.quavilin.pikopop.core.media.ImageCompressor
import de.quavilin.pikopop.core.media.MediaSaver
import de.quavilin.pikopop.core.media.SavedMedia
import de.quavilin.pikopop.core.media.VideoCompressor
import de.quavilin.pikopop.core.media.VideoPlayback
import de.quavilin.pikopop.core.media.VoicePlayback
import de.quavilin.pikopop.feature.composer.TypingThrottle
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Presenter for one room's timeline. Every source is folded into the single TimelineUiState flow,
 * and all collectors live as long as the given scope.
 */
class TimelinePresenter(
    private val roomId: String,
    private val repository: MatrixRepository,
    private val securityPreferences: SecurityPreferences,
    private val sender: OutgoingMessageSender,
    private val scope: CoroutineScope,
    private val imagePreferences: ImagePreferences,
    private val compressor: ImageCompressor,
    private val videoPreferences: VideoPreferences,
    private val videoCompressor: VideoCompressor,
    private val roomReadSink: RoomReadSink,
    private val nowMillis: () -> Long,
    private val prepareOutgoingImage: (OutgoingImage) -> Result<OutgoingImage>,
    private val prepareOutgoingVideo: (OutgoingVideo) -> Result<OutgoingVideo>,
    private val typingThrottle: TypingThrottle,
    private val voicePlayback: VoicePlayback,
    private val videoPlayback: VideoPlayback,
    private val mediaSaver: MediaSaver,
    private val timelinePreferences: TimelinePreferences,
    locationSource: LocationSource,
    liveLocationLauncher: LiveLocationLauncher,
    richTextContext: CoroutineContext,
    private val autoSavePreferences: AutoSavePreferences?,
) {
    private var awaitedDestination: SavedMedia? = null
    private var awaitedVideoFile: MediaFile? = null
    private var hasSeenNewest = false
    private var lastMarkedEventId: String? = null
    private var olderEventsRequest: OlderEventsRequest? = null
    private var onScreen = false

    /** The opened room's timeline; `null` until the room has been opened. */
    private var timeline: RoomTimeline? = null

    private val richBodies = RichBodyCache(richTextContext)

    /**
     * The state starts with only the room id. Every other field keeps its TimelineUiState default
     * until its own collector emits.
     */
    private val states = MutableStateFlow(TimelineUiState(roomId = roomId))

    private var sendPublicReadReceipts = true

    private val stagedImages = StagedImages(states, scope, compressor)

    private val videoCompressions = VideoCompressions(states, scope, videoCompressor)

    private val roomDetails = RoomDetailsEditing(roomId, repository, states, scope)

    private val roomNotification = RoomNotificationChoice(roomId, repository, states, scope)

    private val mediaGallery = MediaGalleryBrowsing(roomId, repository, states, scope)

    /**
     * Polls and locations receive a lambda rather than the timeline itself, so they read the
     * current value on each call. That value stays null until openTimeline succeeds.
     */
    private val polls = TimelinePolls(states, scope, { timeline }, ::ownUserId)

    private val locations = TimelineLocations(states, scope, locationSource, { timeline }, ::ownUserId)

    /**
     * The repository is passed for two separate constructor parameters.
     */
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
            locations::updateLiveLocations,
        )

    val state: StateFlow<TimelineUiState> = states.asStateFlow()

    /**
     * Each flow gets its own coroutine, so a source that has not emitted yet does not hold up the
     * others.
     */
    init {
        scope.launch {
            repository.observeRoom(roomId).collect { summary ->
                states.update { it.copy(room = summary) }
            }
        }
        scope.launch {
            repository.observePresence().collect { presence ->
                states.update { it.copy(presence = presence) }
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
                states.update { it.copy(videoPlayback = playback) }
            }
        }
        // A failing outbox flusher ends quietly.
        scope.launch {
            runCatching {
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
            // This is kept as a field rather than in the UI state. Until the first emission it
            // stays true.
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
                preferences.autoSaveMedia().collect { enabled ->
                    states.update { it.copy(autoSaveMedia = enabled) }
                }
            }
        }
        scope.launch {
            timelinePreferences.hideUnknownEvents().collect { hide ->
                states.update { it.copy(hideUnknownEvents = hide) }
            }
        }
        scope.launch {
            // This is read once when the presenter starts, not observed, so later changes are not
            // picked up.
            val maxUploadSize = repository.maxUploadSize()
            states.update { it.copy(maxUploadSize = maxUploadSize) }
        }
        scope.launch {
            val read = repository.imagePacks().getOrNull()
            // The == true comparison turns a failed imagePacks read (null) into false, as it does
            // when no pack holds any sticker.
            val hasStickers = read?.packs?.any { it.stickers.isNotEmpty() } == true
            states.update { it.copy(hasStickers = hasStickers) }
        }
        scope.launch {
            // The timeline field is assigned before observe runs, so the lambdas held by polls and
            // locations already see the opened timeline once observation starts.
            repository.openTimeline(roomId)
                .onSuccess { opened ->
                    timeline = opened
                    observe(opened)
                }
                .onFailure { e ->
                    states.update {
                        // A failure without a message still shows a fixed, non-empty error text.
                        it.copy(error = e.message ?: "Der Raum konnte nicht ge\u00f6ffnet werden")
                    }
                }
        }
    }
}
