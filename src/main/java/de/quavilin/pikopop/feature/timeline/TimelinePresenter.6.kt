package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.media.OutgoingFileFactory
import de.quavilin.pikopop.core.media.OutgoingVideoFactory
import de.quavilin.pikopop.core.media.OutgoingVideoRules
import de.quavilin.pikopop.core.media.VideoCompressionPlan
import de.quavilin.pikopop.core.media.VideoCompressionRules
import de.quavilin.pikopop.core.media.VideoPlayback
import de.quavilin.pikopop.core.media.VoicePlayback
import de.quavilin.pikopop.core.media.VoiceSpeed
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class TimelinePresenter(
    private val prepareOutgoingVideo: (OutgoingVideo) -> Result<OutgoingVideo> = { Result.success(it) },
    scope: CoroutineScope? = null,
) {
    // Falls back to an own scope with a SupervisorJob, so one failed send or playback job does not
    // cancel the other jobs started here.
    private val scope = scope ?: CoroutineScope(SupervisorJob())
    internal val states = MutableStateFlow(TimelineUiState())
    /** True while the chat is on screen. */
    private var onScreen = false
    internal var timeline: RoomTimeline? = null

    private val downloads = Downloads(scope)
    private val voicePlayback = VoicePlayback(states, ::playability, { timeline }, scope)
    private val videoPlayback = VideoPlayback(states, downloads, ::setNotice, scope)
    private val videoCompressions = VideoCompressions(states, scope)
    private val liveMap = LiveLocationMap(states)
    private val ownLocation = OwnLocation { o -> states.update { it.copy(liveLocation = o) } }
    private val locations =
        TimelineLocations(states, { timeline }, scope, ::askForJumpToNewest, { onScreen }, { result -> result.reportFailure() }, liveMap)
    private val liveLocations =
        TimelineLiveLocations(
            states, { timeline }, scope, liveMap, ownLocation,
            hasSeenWarning = locations::saidSwitchedOff,
        ) { b ->
            states.update { it.copy(liveLocation = b) }
        }
    internal val polls = TimelinePolls(states, { timeline }, scope, reportFailure = { result -> result.reportFailure() })

    fun onSendStagedFile() {
        val stagedFile = states.value.stagedFile ?: return
        // The staged file is cleared before sending, so a second tap finds nothing and cannot send
        // it twice.
        states.update { it.copy(stagedFile = null) }
        val open = timeline
        if (open != null) {
            val file = stagedFile.toSend()
            askForJumpToNewest()
            scope.launch {
                val result = open.sendFile(file)
                // Only the copy made for sending is deleted, and only when the send fails; the
                // failure is still reported afterwards.
                if (result.exceptionOrNull() != null) {
                    OutgoingFileFactory.discard(file)
                }
                result.reportFailure()
            }
            return
        }
        // With no open room, the original staged file is deleted and an error is shown instead of
        // sending.
        OutgoingFileFactory.discard(stagedFile.original)
        states.update { it.copy(error = "Die Datei wurde nicht gesendet, weil der Raum nicht ge\u00f6ffnet ist") }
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
        // The chosen video quality decides whether the video is sent as it is or transcoded first.
        when (val plan = VideoCompressionRules.plan(video, states.value.videoQuality)) {
            is VideoCompressionPlan.Keep -> {
                askForJumpToNewest()
                open.sendPrepared(video)
            }
            is VideoCompressionPlan.Transcode ->
                videoCompressions.start(video, plan, { compressed -> sendCompressedVideo(open, compressed) }) { reason ->
                    states.update { it.copy(error = reason) }
                }
        }
    }

    private suspend fun sendCompressedVideo(open: RoomTimeline, compressed: OutgoingVideo) {
        // The transcoded output is checked against the upload limit again, because compression can
        // still leave it too large. A refused copy is deleted.
        val refusal = OutgoingVideoRules.refusal(compressed.sizeBytes, states.value.maxUploadBytes)
        if (refusal != null) {
            OutgoingVideoFactory.discard(compressed)
            states.update { it.copy(error = refusal) }
            return
        }
        askForJumpToNewest()
        open.sendPrepared(compressed)
    }

    // Prepares the video for upload, dropping the local copy if preparing fails, then sends it.
    private suspend fun RoomTimeline.sendPrepared(video: OutgoingVideo) {
        val prepared = prepareOutgoingVideo(video)
        // The video is deleted only when preparing fails. A failed send after preparing leaves it
        // in place.
        if (prepared.exceptionOrNull() != null) {
            OutgoingVideoFactory.discard(video)
        }
        // getOrThrow inside mapCatching turns a failed send into a failed Result, so one
        // reportFailure covers both preparing and sending.
        prepared
            .mapCatching { ready -> sendVideo(ready).getOrThrow() }
            .reportFailure()
    }

    fun onLocationRequested(precision: LocationPrecision) {
        locations.requested(precision)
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

    fun onScreenResumed() {
        onScreen = true
        locations.resumed()
        // Runs in the scope because marking as read suspends. It runs on every resume.
        scope.launch { markNewestReadIfFollowing() }
    }

    fun onScreenPaused() {
        onScreen = false
    }

    fun onLiveLocationRequested(precision: LocationPrecision) {
        // Live location is not started for a precision that the one-off location flow has reported
        // as switched off.
        if (locations.saidSwitchedOff(precision)) return
        // Closes the one-off location flow before the live location flow starts.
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
        // Every recording review uses the same fixed playback key.
        voicePlayback.toggleFile("voice-review", file)
    }

    fun onVoiceRecorded(voice: OutgoingVoiceMessage) {
        // Playback stops before the recorded voice message is sent.
        voicePlayback.stop()
        scope.launch {
            // With no open timeline, the voice message is not sent and no error is shown.
            timeline?.let { open -> open.sendVoiceMessage(voice).reportFailure() }
        }
    }
}
