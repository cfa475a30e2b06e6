package de.quavilin.pikopop.feature.timeline

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.media.VoicePermission
import de.quavilin.pikopop.core.media.VoicePermissionOutcome
import de.quavilin.pikopop.core.media.VoiceRecorder
import de.quavilin.pikopop.core.media.VoiceRecording
import de.quavilin.pikopop.core.media.VoiceRecordingLimits
import de.quavilin.pikopop.core.media.VoiceWaveform
import de.quavilin.pikopop.feature.composer.VoiceComposer
import de.quavilin.pikopop.feature.composer.VoiceComposerCallbacks
import de.quavilin.pikopop.feature.composer.VoiceComposerState
import java.io.File
import kotlinx.coroutines.delay

// How often the recording level and length are sampled while it runs.
private const val RECORDING_POLL_MILLIS = 100L

// Playback key for previewing a recorded voice message.
const val REVIEW_PLAYBACK_KEY = "voice-review"

/**
 * Records and previews a voice message for the composer, and remembers the finished recording.
 *
 * The decisions are made by [VoiceComposer]; this drives it with the microphone, the cache file,
 * and the runtime permission.
 *
 * @param onRecorded receives a finished recording's description; the caller sends it.
 * @param onReviewToggled starts or stops previewing the finished recording.
 * @param onFailure says why a recording could not become a message.
 * @param reviewPlaying whether the preview is running, fed back so the control can reflect it.
 */
@Composable
fun rememberVoiceComposerControl(
    onRecorded: (OutgoingVoiceMessage) -> Unit,
    onReviewToggled: (File) -> Unit,
    onFailure: (String) -> Unit,
    reviewPlaying: Boolean,
): VoiceComposerControl {
    val context = LocalContext.current

    // The recorder writes into the app's cache: the recording exists only to be sent, and the cache is
    // where Android is allowed to reclaim space we forgot.
    val recorder = remember {
        // Created once per composition so that start, sample, stop and discard all reach the same
        // recorder. The directory is made before the recorder first writes into it.
        VoiceRecorder(cacheDirectory = File(context.cacheDir, "voice").apply { mkdirs() })
    }
    var state by remember { mutableStateOf(VoiceComposerState()) }

    // The last finished recording, kept until it is sent or discarded.
    var recording by remember { mutableStateOf<VoiceRecording?>(null) }

    fun begin() {
        recorder.start().fold(
            onSuccess = { state = VoiceComposer.started() },
            onFailure = { state = VoiceComposer.refused(it.message ?: "Für eine Sprachnachricht braucht Piko Pop das Mikrofon") },
        )
    }

    fun finish() {
        recorder.stop().fold(
            onSuccess = { finished ->
                state = VoiceComposer.stopped(
                    state = state,
                    durationMillis = finished.durationMillis,
                    tooShort = VoiceRecordingLimits.tooShort(finished.durationMillis),
                )
                if (state.isReviewing) {
                    // Kept only when the composer moved on to review. The file then stays in the
                    // cache until it is sent or discarded.
                    recording = finished
                } else {
                    // Nothing to review: release the file now rather than leaving it in the cache.
                    finished.file.delete()
                    recording = null
                }
            },
            onFailure = {
                recording = null
                state = VoiceComposer.refused(it.message ?: "Für eine Sprachnachricht braucht Piko Pop das Mikrofon")
            },
        )
    }

    fun discard() {
        // Stops any recording still in progress. The next line removes a finished one that was
        // waiting for review.
        recorder.discard()
        recording?.file?.delete()
        recording = null
        state = VoiceComposer.discarded()
    }

    val permission = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) {
            begin()
        } else {
            // The outcome is computed here, not from `granted`: `granted == false` covers
            // "refused again, quietly" and "never ask again" alike, and the two need different words.
            val choice = VoicePermission.explain(refusalOutcome(context))
            state = VoiceComposer.refused(choice ?: "")
        }
    }

    // While recording, a ticker drives the length and the meter, and stops the recording by itself at the
    // limit. Keyed on `isRecording`, so it starts when a press begins and ends with it.
    LaunchedEffect(state.isRecording) {
        // Re-checked on every pass: finish() or discard() can end the recording between ticks, and
        // the loop must stop with it.
        while (state.isRecording) {
            val level = recorder.sample()
            val elapsed = recorder.elapsed()
            state = VoiceComposer.ticked(
                state = state,
                elapsedMillis = elapsed,
                level = level,
            )
            // The limit is checked against the same elapsed time just fed to the state, so the
            // last tick and the stop agree on the length.
            if (VoiceRecordingLimits.reachedLimit(elapsed)) {
                finish()
                // finish() has already changed the state. Returning here avoids a further sample
                // or delay on a recorder that has stopped.
                return@LaunchedEffect
            }
            delay(RECORDING_POLL_MILLIS)
        }
    }

    // Mirrors the preview player's state into the composer state.
    LaunchedEffect(reviewPlaying) {
        // This also runs on first composition, which seeds the state with the current preview
        // status.
        state = VoiceComposer.reviewPlaying(state, reviewPlaying)
    }

    // A recording in progress must not outlive the composer.
    DisposableEffect(recorder) {
        // Runs when the control leaves composition, so leaving mid-press never leaves the
        // microphone running.
        onDispose { recorder.discard() }
    }

    val callbacks = VoiceComposerCallbacks(
        onStartRecording = {
            if (recordingPermission(context) == VoicePermissionOutcome.Granted) {
                // If the permission is already held, recording starts at once, with no dialog and
                // no waiting for a result.
                begin()
            } else {
                permission.launch(Manifest.permission.RECORD_AUDIO)
            }
        },
        onStopRecording = { finish() },
        onDiscardRecording = { discard() },
        onToggleReview = { recording?.file?.let(onReviewToggled) },
        onSendRecording = {
            val finished = recording
            if (finished == null) {
                // Nothing recorded to send.
                onFailure("Zu kurz für eine Sprachnachricht")
            } else {
                onRecorded(finished.toOutgoingVoiceMessage())
                // The file is not deleted here because the outgoing message carries its path.
                recording = null
                state = VoiceComposer.discarded()
            }
        },
        onMessageAcknowledged = {
            state = VoiceComposer.acknowledged(state)
        },
    )

    return VoiceComposerControl(
        state = state,
        callbacks = callbacks,
    )
}

/** The permission as it stands, before anything is asked. */
private fun recordingPermission(context: android.content.Context): VoicePermissionOutcome =
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED
    ) VoicePermissionOutcome.Granted else VoicePermissionOutcome.Denied

/**
 * The permission that was just refused, and whether asking again can still do any good.
 *
 * `ActivityCompat.shouldShowRequestPermissionRationale` is true when the question is still worth asking,
 * and false once the dialog has been suppressed, which is also what a permission that was never requested
 * at all looks like. That coincidence is safe here: this is only read after an
 * [ActivityResultContracts.RequestPermission] came back refused, so a request has always been made and
 * false means "never ask again".
 */
private fun refusalOutcome(context: android.content.Context): VoicePermissionOutcome {
    // Walks the wrapper chain down to the hosting Activity, since LocalContext may be a wrapper
    // around it. Without an Activity the rationale can't be asked for, so the refusal is treated
    // as one that may be asked again.
    val activity = generateSequence(context) { (it as? ContextWrapper)?.baseContext }
        .filterIsInstance<Activity>()
        .firstOrNull()
        ?: return VoicePermissionOutcome.Denied
    val stillWorthAsking = ActivityCompat.shouldShowRequestPermissionRationale(
        activity,
        Manifest.permission.RECORD_AUDIO,
    )
    // Rationale false after a refusal means the dialog will no longer be shown, so only a change
    // in settings can grant it now.
    return if (stillWorthAsking) VoicePermissionOutcome.Denied else VoicePermissionOutcome.DeniedForGood
}

/** What sending needs, kept together so the event sender reads one value. */
private fun VoiceRecording.toOutgoingVoiceMessage(): OutgoingVoiceMessage = OutgoingVoiceMessage(
    filePath = file.absolutePath,
    fileName = file.name,
    mimeType = format.mimeType,
    sizeBytes = file.length(),
    durationMillis = durationMillis,
    waveform = VoiceWaveform.fromRecording(samples, VoiceRecordingLimits.MAX_BUCKETS),
)

/** What the composer's voice row shows, and what it may do. */
data class VoiceComposerControl(
    val state: VoiceComposerState,
    val callbacks: VoiceComposerCallbacks,
)
