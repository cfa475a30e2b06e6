/*
 * Renders the body of a voice message in the timeline: a play/pause button, a waveform that shows
 * how much has played and can be dragged to seek, the total duration, a playback-speed chip and
 * the current position. Playback values come from the caller's VoiceItemState, and every change is
 * reported back through callbacks. The only local state is the drag fraction. While a drag runs,
 * that fraction takes over from the playback fraction, so the waveform and the position label
 * preview the target before a seek is sent.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.media.VoiceSpeed
import kotlin.math.roundToLong

@Composable
private fun VoiceBody(
    message: TimelineMessage,
    state: VoiceItemState,
    durationLabel: String,
    durationMs: Long,
    onTogglePlay: () -> Unit,
    onSpeedChange: (VoiceSpeed) -> Unit,
    onSeek: (Float) -> Unit,
) {
    // Fraction previewed while the waveform is being dragged; null when no drag is running.
    var scrubFraction by remember { mutableStateOf<Float?>(null) }
    // The delegated var is copied into a val so that both elvis checks below read one consistent
    // value, which a delegated property cannot be smart-cast to guarantee.
    val value = scrubFraction
    val fraction = value
        ?: when {
            state.active -> state.fraction
            state.expired -> 1f
            else -> 0f
        }
    // While dragging, the position is taken from the durationMs parameter; otherwise it is taken
    // from state.totalMs. For example, a drag at 0.25 over 8000 ms gives 2000 ms.
    val positionMs = value?.let { (it * durationMs).roundToLong() }
        ?: when {
            state.active -> (state.fraction * state.totalMs).roundToLong()
            state.expired -> state.totalMs
            else -> 0L
        }
    // This one label feeds both the seek modifier's position argument and the bottom-row text, so
    // the two always agree.
    val positionLabel = formatClock(positionMs)
    // An item that is neither active nor expired cannot be scrubbed.
    val seekable = state.active || state.expired
    // The pointer handlers outlive recompositions, so they read the latest seek callback.
    val currentOnSeek by rememberUpdatedState(onSeek)
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The description is set on the button and the icon's description is null, so screen
            // readers announce the action once.
            IconButton(
                onClick = { onTogglePlay() },
                modifier = Modifier.semantics {
                    contentDescription = if (state.playing) "Sprachnachricht anhalten"
                    else "Sprachnachricht abspielen"
                },
            ) {
                Icon(
                    imageVector = if (state.playing) PikoIcons.Pause else PikoIcons.Play,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.primary,
                )
            }
            // An empty waveform falls back to a flat row of 0.2 bars. The played count is
            // truncated: with 40 samples and a fraction of 0.33, 13 bars are shown as played.
            WaveformCanvas(
                bars = message.waveform.ifEmpty { List(VoiceNoteDraft.WAVEFORM_SAMPLES) { 0.2f } },
                playedBars = (fraction * VoiceNoteDraft.WAVEFORM_SAMPLES).toInt(),
                color = MaterialTheme.colorScheme.primary,
                description = "Wellenform",
                modifier = Modifier
                    .weight(1f)
                    .height(34.dp)
                    // Scrub the waveform itself — no separate slider row, no thumb.
                    .voiceSeek(
                        key = message.attachmentId,
                        enabled = seekable,
                        fraction = fraction,
                        position = positionLabel,
                        onScrub = { scrubFraction = it },
                        onSeek = { currentOnSeek(it) },
                    ),
            )
            // This is the fixed duration passed in by the caller, unlike the changing position
            // label in the row below.
            Text(
                text = durationLabel,
                style = pikoMonoTextStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The chip's click passes speed.next() to the caller and does not change any state here,
        // so the shown speed only updates once the caller's state changes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Speed is per message and independent of playback.
            VoiceSpeedChip(
                speed = state.speed,
                color = MaterialTheme.colorScheme.primary,
                onClick = { onSpeedChange(state.speed.next()) },
            )
            // The flexible spacer pushes the position label to the far end of the row.
            Spacer(Modifier.weight(1f))
            Text(
                text = positionLabel,
                style = pikoMonoTextStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
