/*
 * Draws the chat composer as a column: a divider, a reply or edit banner, an optional voice
 * notice, then either the text input row or the voice recording row. PikoComposer holds no state
 * of its own. It reads ComposerState and VoiceComposerState and reports every interaction through
 * callbacks, so the caller must feed each new draft back in before typing shows on screen. The
 * recording row replaces the input row only when voice callbacks are supplied and the voice state
 * occupies the composer. In the input row, canSend chooses between the send button and the sticker
 * and microphone buttons. All buttons go through ComposerIcon, which turns an accent flag into a
 * PikoIconTone.
 */
package de.quavilin.pikopop.feature.composer

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.component.PikoIconButton
import de.quavilin.pikopop.core.designsystem.component.PikoIconTone
import de.quavilin.pikopop.core.media.VoiceDurationLabel

/**
 * The draft field grows with its content up to this many visible lines and then scrolls inside the
 * field.
 */
public const val composerMaxLines: Int = 6

/**
 * These insets sit between the rounded background of the draft field and the text field itself.
 */
public val composerFieldHorizontalPadding: Dp = 14.dp

public val composerFieldVerticalPadding: Dp = 10.dp

public val composerFieldShape: RoundedCornerShape = RoundedCornerShape(20.dp)

/**
 * Bottom composer of the chat screen: attachment button, auto-growing draft field with a
 * one-line hint, and either the send button (once [ComposerState.canSend]) or the sticker
 * and microphone buttons.
 */
@Composable
public fun PikoComposer(
    state: ComposerState,
    hint: String,
    onDraftChanged: (String) -> Unit,
    onSend: () -> Unit,
    onCancelMode: () -> Unit,
    onAttach: () -> Unit,
    onStickerRequested: () -> Unit,
    /** Whether the sticker button shows: only while stickers exist and no message is edited. */
    stickerActionAvailable: Boolean,
    modifier: Modifier = Modifier,
    voice: VoiceComposerState = VoiceComposerState(),
    /** Voice flow callbacks; `null` hides the microphone button and the recording row. */
    voiceCallbacks: VoiceComposerCallbacks? = null,
) {
    // The children stack from top to bottom in the order written below, and the surface fill keeps
    // the banner and notice rows on an opaque background.
    Column(modifier = modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface)) {
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        // In Write mode the banner returns at once and takes no space.
        ComposerModeBanner(mode = state.mode, onCancel = onCancelMode)
        // Dismissible voice notice above the input row.
        voice.message?.let { notice -> VoiceNoticeRow(notice, voiceCallbacks?.onMessageAcknowledged ?: {}) }
        // Both conditions must hold; without callbacks the recording row's buttons would have
        // nothing to call, so occupiesComposer alone still leaves the text row in place.
        if (voiceCallbacks != null && voice.occupiesComposer) {
            // While the voice flow occupies the composer the row is replaced by the
            // recording layout: discard · indicator or review toggle · duration · stop or send.
            VoiceComposerRow(voice = voice, callbacks = voiceCallbacks)
        } else {
        // The bottom padding is larger than the top padding, and VoiceComposerRow repeats the same
        // values.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 9.dp, end = 12.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // The attachment button shows in every mode, editing included.
            ComposerIcon(PikoIcons.Plus, "Anhang hinzuf\u00fcgen", onAttach)
            // weight(1f) gives the field all the width the icons leave free. clip comes before
            // background so the fill follows the rounded shape, and padding comes after it so the
            // padding insets the text inside the fill.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .clip(composerFieldShape)
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .padding(horizontal = composerFieldHorizontalPadding, vertical = composerFieldVerticalPadding),
            ) {
                // The field is controlled: it shows state.draft and only reports edits through
                // onDraftChanged, so the text changes only once the caller updates the state.
                BasicTextField(
                    value = state.draft,
                    onValueChange = onDraftChanged,
                    modifier = Modifier.fillMaxWidth(),
                    textStyle = LocalTextStyle.current.copy(color = MaterialTheme.colorScheme.onSurface),
                    maxLines = composerMaxLines,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                )
                // The hint is drawn after the field in the same Box, so it overlays the field's
                // first line. Any character in the draft hides it, a single space included.
                if (state.draft.isEmpty()) {
                    Text(
                        text = hint,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodyMedium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // Whenever the send button shows, the sticker and microphone buttons are hidden.
            if (state.canSend) {
                // Only the spoken label changes for edits; Reply and Write both read "Senden".
                val sendLabel = when (state.mode) {
                    is ComposerMode.Edit -> "\u00c4nderung senden"
                    else -> "Senden"
                }
                ComposerIcon(
                    icon = PikoIcons.Send,
                    description = sendLabel,
                    onClick = onSend,
                    accent = true,
                )
            } else {
                // This branch checks only the flag the caller passes; it does not look at the
                // mode.
                if (stickerActionAvailable) {
                    ComposerIcon(
                        icon = PikoIcons.Sticker,
                        description = "Sticker w\u00e4hlen",
                        onClick = onStickerRequested,
                        accent = true,
                    )
                }
                // The microphone appears only when callbacks exist and the draft is not an edit.
                if (voiceCallbacks != null && state.mode !is ComposerMode.Edit) {
                    // The callback is passed directly, so a tap starts recording with no check
                    // made here.
                    ComposerIcon(
                        icon = PikoIcons.Mic,
                        description = "Sprachnachricht aufnehmen",
                        onClick = voiceCallbacks.onStartRecording,
                        accent = true,
                    )
                }
            }
        }
        }
    }
}

@Composable
private fun ComposerModeBanner(mode: ComposerMode, onCancel: () -> Unit) {
    // Write has no banner, so nothing is composed for it.
    if (mode == ComposerMode.Write) return
    // Each branch below assigns these vals exactly once.
    val title: String
    val excerpt: String?
    when (mode) {
        is ComposerMode.Reply -> {
            // A null excerpt in a reply leaves the banner with the title line only.
            title = "Antwort an ${mode.senderName}"
            excerpt = mode.excerpt
        }
        is ComposerMode.Edit -> {
            title = "Nachricht bearbeiten"
            excerpt = null
        }
        // The when must also cover Write so that title and excerpt are definitely assigned before
        // use.
        ComposerMode.Write -> return
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text column take the free width and keeps the close button pinned to
        // the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelMedium,
            )
            if (excerpt != null) {
                Text(
                    text = excerpt,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // This fixed gap keeps a long title or excerpt from touching the close button.
        Box(Modifier.width(8.dp))
        ComposerIcon(
            icon = PikoIcons.Close,
            description = "Abbrechen",
            onClick = onCancel,
        )
    }
}

/**
 * Accent tone is used for the main actions: send, sticker, microphone and stop. Every other button
 * uses the Chip tone.
 */
@Composable
private fun ComposerIcon(icon: ImageVector, description: String, onClick: () -> Unit, accent: Boolean = false) {
    PikoIconButton(
        icon = icon,
        contentDescription = description,
        onClick = onClick,
        tone = if (accent) PikoIconTone.Accent else PikoIconTone.Chip,
    )
}

/**
 * Layout while the voice flow occupies the composer: discard, then the live indicator while
 * recording or the review toggle afterwards, the elapsed duration, and stop or send.
 */
@Composable
private fun VoiceComposerRow(
    voice: VoiceComposerState,
    callbacks: VoiceComposerCallbacks,
) {
    // The padding and spacing match the text input row.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 12.dp, top = 9.dp, end = 12.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Discard shows both while recording and while reviewing.
        ComposerIcon(
            icon = PikoIcons.Close,
            description = "Aufnahme verwerfen",
            onClick = callbacks.onDiscardRecording,
        )
        // Once recording stops, the live dot is replaced by a play/pause toggle whose icon and
        // label follow playingReview.
        if (voice.isRecording) {
            RecordingIndicator(level = voice.level)
        } else {
            ComposerIcon(
                icon = if (voice.playingReview) PikoIcons.Pause else PikoIcons.Play,
                description = if (voice.playingReview) "Vorh\u00f6ren anhalten" else "Vorh\u00f6ren",
                onClick = callbacks.onToggleReview,
            )
        }
        // weight(1f) pushes the stop or send button to the end edge. VoiceDurationLabel formats
        // elapsedMillis.
        Box(modifier = Modifier.weight(1f)) {
            Text(
                text = VoiceDurationLabel.of(voice.elapsedMillis),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        // Send appears only after recording has stopped, so a recording can be sent only from
        // review.
        if (voice.isRecording) {
            ComposerIcon(
                icon = PikoIcons.Stop,
                description = "Aufnahme beenden",
                onClick = callbacks.onStopRecording,
                accent = true,
            )
        } else {
            ComposerIcon(
                icon = PikoIcons.Send,
                description = "Sprachnachricht senden",
                onClick = callbacks.onSendRecording,
                accent = true,
            )
        }
    }
}

/** Live recording feedback: a dot in a fixed 40dp cell whose diameter follows the input level. */
@Composable
private fun RecordingIndicator(level: Float) {
    // The level is clamped before scaling. At 0.5 the dot is 12 + 10 = 22dp, and a level of 1.7 is
    // held at 32dp so the dot stays inside the 40dp cell. RoundedCornerShape(50) rounds each
    // corner by 50 percent, which makes the square a circle.
    Box(
        modifier = Modifier.size(40.dp),
        contentAlignment = Alignment.Center,
    ) {
        // 12dp at silence, up to 32dp at full level.
        Box(
            modifier = Modifier
                .size((12f + 20f * level.coerceIn(0f, 1f)).dp)
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.error)
                .semantics {
                    // Names the recording state for screen readers.
                    contentDescription = "Aufnahme l\u00e4uft"
                },
        )
    }
}

/** Dismissible notice line above the composer. */
@Composable
private fun VoiceNoticeRow(message: String, onAcknowledged: () -> Unit) {
    // This row uses the same inset and colour as the reply banner.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The message has no line limit and wraps in the weighted width, so long notices grow the
        // row downward.
        Text(
            text = message,
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.weight(1f),
        )
        // When PikoComposer has no voice callbacks, this receives an empty lambda.
        ComposerIcon(
            icon = PikoIcons.Close,
            description = "Hinweis schlie\u00dfen",
            onClick = onAcknowledged,
        )
    }
}
