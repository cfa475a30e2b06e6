package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.media.VoiceSpeed

// Voice message body: play or pause button, waveform seek bar, speed chip
// and a retry button after a failed load.
@Composable
private fun VoiceBody(
    state: VoiceItemState,
    color: Color,
    onToggle: () -> Unit,
    onSpeedChanged: (VoiceSpeed) -> Unit,
    onSeek: (Float) -> Unit,
) {
    // Fraction the user is currently scrubbing to, reset when the voice item changes.
    val scrubFraction = remember(state.key) { mutableStateOf<Float?>(null) }
    // Wrapping onSeek lets the seek lambda below be remembered once yet always call the newest
    // onSeek passed in.
    val currentOnSeek = rememberUpdatedState(onSeek)
    // While the user scrubs, bars and label follow the scrub fraction instead of playback; null
    // means no scrub, so the real state shows.
    val shown = scrubFraction.value?.let(state::scrubbedTo) ?: state
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(50))
                    .background(color.copy(alpha = 0.18f))
                    .clickable(enabled = state.playable, onClick = onToggle)
                    .semantics(mergeDescendants = false) {
                        // Failed is checked first, so a failed item never reads as loading or
                        // playing.
                        stateDescription = when {
                            state.failed -> "Fehlgeschlagen"
                            state.loading -> "Wird geladen"
                            state.playing -> "Wird abgespielt"
                            else -> "Pausiert"
                        }
                        role = Role.Button
                        // Failed is checked first here too, so the label asks to reload rather
                        // than play or pause.
                        contentDescription = "Sprachnachricht " + when {
                            state.failed -> "erneut laden"
                            state.playing -> "pausieren"
                            state.loading -> "wird geladen"
                            else -> "abspielen"
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                if (state.loading) {
                    Text(
                        text = "…",
                        color = color,
                        style = MaterialTheme.typography.titleSmall,
                    )
                } else {
                    // The icon has no description of its own; the semantics on the surrounding box
                    // describe the button.
                    Icon(
                        imageVector = if (state.playing) PikoIcons.Pause else PikoIcons.Play,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        tint = color,
                    )
                }
            }
            // The waveform draws the scrubbed view, while voiceSeek receives the real
            // playedFraction from state.
            WaveformCanvas(
                shown.bars,
                shown.playedBars,
                color,
                if (state.playable) "Tonverlauf, zum Spulen tippen oder ziehen" else "Tonverlauf",
                modifier = Modifier
                    .weight(1f)
                    .height(36.dp)
                    .voiceSeek(
                        state.key,
                        state.playable,
                        state.playedFraction,
                        shown.label,
                        remember(scrubFraction) {
                            { fraction -> scrubFraction.value = fraction }
                        },
                        remember(currentOnSeek) {
                            { fraction -> currentOnSeek.value(fraction) }
                        },
                    )
                    .padding(vertical = 4.dp),
            )
            Text(
                text = shown.label,
                color = color,
                style = pikoMonoTextStyle,
            )
            // The speed chip appears only when the message can be played.
            if (state.playable) {
                VoiceSpeedChip(
                    state.speed,
                    color,
                    remember(state, onSpeedChanged) { { onSpeedChanged(state.speed.next()) } },
                )
            }
        }
        if (state.failed) {
            Text(
                text = "Die Sprachnachricht konnte nicht geladen werden",
                color = color,
                style = pikoMonoTextStyle,
            )
            // Retry reuses onToggle, the same callback as the round button.
            TextButton(onClick = onToggle) { Text("Erneut versuchen") }
        }
    }
}
