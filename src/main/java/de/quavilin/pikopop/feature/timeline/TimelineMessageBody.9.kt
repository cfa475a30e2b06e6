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
    // Read the drag preview once so the bar fill and the clock below come from the same snapshot;
    // a running drag always wins over the playback state.
    val value = scrubFraction
    val fraction = value
        ?: when {
            state.active -> state.fraction
            state.expired -> 1f
            else -> 0f
        }
    // While dragging, the position comes from durationMs, otherwise from state.totalMs. For
    // example, a preview of 0.25 with durationMs 60000 gives 15000.
    val positionMs = value?.let { (it * durationMs).roundToLong() }
        ?: when {
            state.active -> (state.fraction * state.totalMs).roundToLong()
            state.expired -> state.totalMs
            else -> 0L
        }
    val positionLabel = formatClock(positionMs)
    // A message that is neither active nor expired has no seek gestures and no progress semantics,
    // because voiceSeek then returns the modifier unchanged.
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
            // With no stored waveform, flat bars of 0.2 are drawn so the canvas is never blank.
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
            Text(
                text = durationLabel,
                style = pikoMonoTextStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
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
            Spacer(Modifier.weight(1f))
            Text(
                text = positionLabel,
                style = pikoMonoTextStyle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun VoiceSpeedChip(
    speed: VoiceSpeed,
    color: Color,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .height(30.dp)
            .clip(RoundedCornerShape(50))
            .background(color.copy(alpha = 0.18f))
            .clickable { onClick() }
            .semantics { contentDescription = speed.description() }
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = speed.label,
            style = pikoMonoTextStyle,
            color = color,
        )
    }
}

@Composable
private fun WaveformCanvas(
    bars: List<Float>,
    playedBars: Int,
    color: Color,
    description: String,
    modifier: Modifier = Modifier,
) {
    // The canvas draws nothing readable, so the description is attached to its semantics.
    val semantics = modifier.semantics { contentDescription = description }
    // Each bar fills 55% of its slot (at least 1px) and is drawn as a rounded line centred vertically.
    Canvas(modifier = semantics) {
        if (bars.isEmpty()) return@Canvas
        // For example, a 200px width with 40 bars gives a 5px slot, a 2.75px stroke and the first
        // bar centred at x = 2.5.
        val barWidth = size.width / bars.size
        val stroke = (barWidth * 0.55f).coerceAtLeast(1f)
        bars.forEachIndexed { index, amplitude ->
            val height = (size.height * amplitude).coerceAtLeast(stroke)
            val x = index * barWidth + barWidth / 2f
            // Bars before playedBars count as played and keep full colour; the rest are dimmed.
            val barColor = if (index < playedBars) color else color.copy(alpha = 0.45f)
            drawLine(
                color = barColor,
                start = Offset(x, (size.height - height) / 2f),
                end = Offset(x, (size.height + height) / 2f),
                strokeWidth = stroke,
                cap = StrokeCap.Round,
            )
        }
    }
}

/**
 * Seeking on the voice message waveform: tap jumps to the tapped point, a drag previews
 * continuously and seeks on release, a cancelled gesture discards the preview. Accessibility
 * gets progress semantics on the same surface.
 */
private fun Modifier.voiceSeek(
    key: String,
    enabled: Boolean,
    fraction: Float,
    position: String,
    onScrub: (Float?) -> Unit,
    onSeek: (Float) -> Unit,
): Modifier {
    // Returning this untouched drops both pointer handlers and the semantics while seeking is not
    // possible.
    if (!enabled) return this
    // Keyed by the attachment, so the gesture coroutines restart when the item shows a different
    // message. Tap and drag use separate pointerInput blocks so both detectors listen at once.
    return pointerInput(key) {
        detectTapGestures { offset -> onSeek(VoiceItem.fractionAt(offset.x, size.width)) }
    }.pointerInput(key) {
        // Holds the last previewed fraction across callbacks, so the release seeks to where the
        // finger last was.
        var scrubbed = 0f
        detectHorizontalDragGestures(
            onDragStart = { offset ->
                scrubbed = VoiceItem.fractionAt(offset.x, size.width)
                onScrub(scrubbed)
            },
            onHorizontalDrag = { change, _ ->
                change.consume()
                scrubbed = VoiceItem.fractionAt(change.position.x, size.width)
                onScrub(scrubbed)
            },
            onDragEnd = {
                onScrub(null)
                onSeek(scrubbed)
            },
            onDragCancel = { onScrub(null) },
        )
    }.semantics {
        stateDescription = position
        // The fraction is reported on a 0..1 scale, matching what setProgress passes to onSeek.
        progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f)
        setProgress { target ->
            onSeek(target)
            // Returning true reports the accessibility action as handled.
            true
        }
    }
}
