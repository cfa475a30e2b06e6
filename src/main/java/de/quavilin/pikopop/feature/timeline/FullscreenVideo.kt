/*
 * Plays a video message full screen in a dialog and drives an Android VideoView from Compose
 * state. FullscreenVideo shows a loading note, an error note or the player depending on the
 * playback state, and lays save and close buttons over it. VideoStage holds the play flag,
 * position and duration for the current path, and shares the VideoView with its callbacks through
 * a PlayerHandle. A coroutine reads the view while the flag is true, and Controls turns those
 * values into a slider, a play/pause button and a time label, passing seeks and toggles back up.
 */
package de.quavilin.pikopop.feature.timeline

import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.designsystem.component.PikoIconButton
import de.quavilin.pikopop.core.designsystem.component.PikoIconTone
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.VideoPlaybackState
import de.quavilin.pikopop.core.media.VoiceDurationLabel
import kotlinx.coroutines.delay

/**
 * Interval between position reads, so the slider and time label can trail the player by up to this
 * much.
 */
private const val POSITION_TICK_MILLIS = 200L

/**
 * Also the fallback content description for the VideoView when the message has no caption.
 */
internal const val FULLSCREEN_VIDEO_LABEL = "Video im Vollbild"
internal const val FULLSCREEN_VIDEO_SAVE_LABEL = "Video auf dem Gerät speichern"
internal const val VIDEO_PLAY_LABEL = "Video abspielen"
internal const val VIDEO_PAUSE_LABEL = "Video anhalten"

/**
 * Dark scrim behind the whole dialog content, so the video and light text stand out.
 */
private val videoScrim = Color(0xF2000000)
private val videoInk = Color(0xFFF5F5F5)

/**
 * Shows a video in a full-screen dialog, with a loading or error note until it can play.
 */
@Composable
fun FullscreenVideo(
    state: VideoPlaybackState,
    onClose: () -> Unit,
    onSave: (MessageContent.Video) -> Unit,
) {
    // Turning off the platform default width lets the content fill the screen; back or an outside
    // tap calls onClose, just like the close button.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .background(videoScrim),
        ) {
            // Only Ready builds a player, so a change to Opening or Failed removes the VideoView,
            // and its onRelease stops playback.
            when (state) {
                is VideoPlaybackState.Opening ->
                    Note("Video wird geladen …", Modifier.align(Alignment.Center))
                is VideoPlaybackState.Failed ->
                    Note(state.reason, Modifier.align(Alignment.Center))
                is VideoPlaybackState.Ready ->
                    VideoStage(state, Modifier.align(Alignment.Center))
            }

            // Placed after the content so it draws on top; safeDrawingPadding keeps the buttons
            // clear of system bars and cutouts.
            Row(
                modifier = Modifier.align(Alignment.TopEnd).safeDrawingPadding().padding(10.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // A video without a source cannot be saved.
                if (state.video.source != null) {
                    // Every state carries the video, so saving is offered while the video is still
                    // opening or after it has failed.
                    PikoIconButton(
                        icon = PikoIcons.Download,
                        contentDescription = FULLSCREEN_VIDEO_SAVE_LABEL,
                        onClick = { onSave(state.video) },
                        tone = PikoIconTone.Overlay,
                    )
                }
                PikoIconButton(
                    icon = PikoIcons.Close,
                    contentDescription = "Vollbild schließen",
                    onClick = onClose,
                    tone = PikoIconTone.Overlay,
                )
            }
        }
    }
}

@Composable
private fun Note(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Centred light text, used for status notes and for the caption.
    Text(
        text = text,
        modifier = modifier.padding(24.dp),
        color = videoInk,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun VideoStage(
    ready: VideoPlaybackState.Ready,
    modifier: Modifier = Modifier,
) {
    val path = ready.path
    // Keyed by path, so a new video gets a fresh handle, a play flag of true, position 0 and the
    // new message's duration.
    val handle = remember(path) { PlayerHandle() }
    val playing = remember(path) { mutableStateOf(true) }
    val positionMillis = remember(path) { mutableLongStateOf(0L) }
    // Starts from the message's duration until the player reports one.
    val durationMillis =
        remember(path) { mutableLongStateOf(ready.video.durationMillis ?: 0L) }

    // Polls the player's position and duration while it plays.
    LaunchedEffect(path, playing.value) {
        // The loop ends when the flag turns false, and the effect restarts on each flag change, so
        // resuming starts a new loop; while no view is attached, each tick only waits.
        while (playing.value) {
            handle.view?.let { view ->
                positionMillis.longValue = view.currentPosition.toLong()
                // VideoView reports no positive duration until it is prepared, so only a positive
                // value replaces the message's duration.
                if (view.duration > 0) {
                    durationMillis.longValue = view.duration.toLong()
                }
            }
            delay(POSITION_TICK_MILLIS)
        }
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The factory creates the view once; update stores it in the handle for polling and the
        // buttons, and onRelease clears the handle before stopping, so later ticks skip the
        // stopped view.
        AndroidView(
            factory = { context ->
                VideoView(context).apply {
                    contentDescription = ready.video.caption ?: FULLSCREEN_VIDEO_LABEL
                    setVideoPath(ready.path)
                    // Playback starts only once the player is prepared, and only if the play
                    // flag is still true.
                    setOnPreparedListener { if (playing.value) start() }
                    // Clearing the flag stops polling and switches the button to play; the last
                    // position read can fall slightly short of the end.
                    setOnCompletionListener { playing.value = false }
                }
            },
            modifier =
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(MediaSizing.aspectRatio(ready.video.width, ready.video.height)),
            onRelease = { view ->
                handle.view = null
                view.stopPlayback()
            },
            update = { handle.view = it },
        )

        // Toggle and seek do nothing to the player until a view is attached.
        Controls(
            playing = playing.value,
            positionMillis = positionMillis.longValue,
            durationMillis = durationMillis.longValue,
            onToggle = {
                handle.view?.let { view ->
                    if (playing.value) view.pause() else view.start()
                    // Flipped after the call to the view; this change restarts the polling effect.
                    playing.value = !playing.value
                }
            },
            onSeek = { millis ->
                positionMillis.longValue = millis
                handle.view?.seekTo(millis.toInt())
            },
        )

        // Blank captions are left out.
        ready.video.caption
            ?.takeIf { it.isNotBlank() }
            ?.let { Note(it) }
    }
}

@Composable
private fun Controls(
    playing: Boolean,
    positionMillis: Long,
    durationMillis: Long,
    onToggle: () -> Unit,
    onSeek: (Long) -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        // The value is clamped to 0..duration, and the range end is at least 1, so a zero duration
        // gives the range 0..1 with value 0, not an empty range; every drag step calls onSeek,
        // which sets the position at once and seeks the player to it.
        Slider(
            value = positionMillis.coerceIn(0, durationMillis.coerceAtLeast(0)).toFloat(),
            onValueChange = { onSeek(it.toLong()) },
            modifier = Modifier.fillMaxWidth(),
            valueRange = 0f..durationMillis.coerceAtLeast(1).toFloat(),
        )

        Box(Modifier.fillMaxWidth()) {
            // Shows the action a tap performs: pause while playing, play otherwise.
            PikoIconButton(
                icon = if (playing) PikoIcons.Pause else PikoIcons.Play,
                contentDescription = if (playing) VIDEO_PAUSE_LABEL else VIDEO_PLAY_LABEL,
                onClick = onToggle,
                modifier = Modifier.align(Alignment.CenterStart),
                tone = PikoIconTone.Overlay,
            )
            // Reads as position / duration, and each value is formatted by VoiceDurationLabel.
            Text(
                text = VoiceDurationLabel.of(positionMillis) + " / " + VoiceDurationLabel.of(durationMillis),
                modifier = Modifier.align(Alignment.CenterEnd),
                color = videoInk,
                style = pikoMonoTextStyle,
            )
        }
    }
}
