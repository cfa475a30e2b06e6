/*
 * Renders the body of one timeline message in Compose by choosing a body composable from the type
 * of the message content. MessageBody is the entry point. Images and text are drawn by the private
 * helpers here, and every other kind goes to shared bodies such as DescribedBody, AudioBody,
 * LocationBody and PollBody. The poll callbacks are bound to the message id before they are passed
 * on, so the poll body only reports an answer id. Text is shown plain, as markdown, or in a
 * monospace box that can also carry a quote bar, depending on backticks and reply state.
 */
package de.quavilin.pikopop.feature.timeline

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.VoiceDurationLabel

@Composable
fun MessageBody(
    message: TimelineMessage,
    contentColor: Color,
    useMarkdown: Boolean,
    placeholderForeground: Color,
    frameColors: FramingColors,
    currentUserId: String?,
    onVotePollOption: (String, String) -> Unit,
    onEndPoll: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Binding content in the subject lets each branch use the smart-cast type. For a video, the
    // file name and the whole seconds are joined with " · ". For example, "clip.mp4" with 83_500
    // ms gives "clip.mp4 · 83s", because the integer division truncates. When both values are
    // null, the joined string is blank and "Video" is shown instead.
    when (val content = message.content) {
        is MessageContent.Gif -> MediaBody(placeholderForeground, modifier)
        is MessageContent.Sticker -> StickerBody(
            sticker = content.sticker,
            foreground = placeholderForeground,
            modifier = modifier,
        )
        is MessageContent.Image -> ImageBody(message, contentColor, modifier)
        is MessageContent.VerificationRequest -> DescribedBody(
            icon = "🔐",
            text = content.displayText,
            color = contentColor,
        )
        is MessageContent.Video -> DescribedBody(
            icon = "🎬",
            text = listOfNotNull(content.fileName, content.durationMillis?.let { "${it / 1_000}s" })
                .joinToString(" · ")
                .ifBlank { "Video" },
            color = contentColor,
        )
        is MessageContent.AudioFile -> AudioBody(content, contentColor)
        is MessageContent.File -> DescribedBody(
            "📎",
            content.fileName?.takeIf { it.isNotBlank() } ?: content.displayText,
            contentColor,
        )
        is MessageContent.Other -> DescribedBody(
            "📎",
            content.displayText,
            placeholderForeground,
        )
        is MessageContent.Text -> TextBody(message, contentColor, useMarkdown, modifier)
        is MessageContent.JoinedByInviteCode -> DescribedBody(
            icon = "✉️",
            text = content.displayText,
            color = contentColor,
        )
        is MessageContent.RoomMembership -> DescribedBody(
            icon = when (content.kind) {
                // Joins and leaves share the same icon, so only the text tells them apart.
                RoomUserEvent.JOINED -> "👋"
                RoomUserEvent.LEFT -> "👋"
                RoomUserEvent.BANNED -> "⛔"
                RoomUserEvent.KICKED -> "🚪"
                // Invites, knocks and unknown membership changes fall back to the info icon. All
                // membership events use the frame's event colour, not the content colour.
                RoomUserEvent.INVITED,
                RoomUserEvent.KNOCKED,
                RoomUserEvent.OTHER -> "ℹ️"
            },
            text = content.displayText,
            color = frameColors.event,
        )
        is MessageContent.Location -> LocationBody(
            location = content,
            contentColor = contentColor,
            frameColors = frameColors,
            modifier = modifier,
        )
        is MessageContent.Poll -> PollBody(
            poll = content,
            currentUserId = currentUserId,
            contentColor = contentColor,
            frameColors = frameColors,
            onVote = { answerId -> onVotePollOption(message.id, answerId) },
            onEnd = { onEndPoll(message.id) },
            modifier = modifier,
        )
        is MessageContent.Notice -> DescribedBody(
            icon = "ℹ️",
            text = content.body,
            color = contentColor,
        )
    }
}

/**
 * Draws the image from fileBytes when they are present, and a labelled placeholder when they are
 * not. A caption, if there is one, goes below it with 4dp spacing.
 */
@Composable
private fun ImageBody(message: TimelineMessage, color: Color, modifier: Modifier) {
    // A safe cast, so a mismatched content type only makes the label fall back to "Bild".
    val file = message.content as? MessageContent.Image
    Column(modifier = modifier, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        val bytes = message.fileBytes
        if (bytes != null) {
            // The decode is remembered against the array instance, so it runs again only when a
            // different array arrives. decodeByteArray returns null for data it cannot decode, and
            // that null leads to the error text below.
            val bitmap = remember(bytes) { bytes.size.let { BitmapFactory.decodeByteArray(bytes, 0, it) } }
            if (bitmap != null) {
                // The image fills the width but is capped at 360dp tall, with rounded corners
                // clipped.
                Image(
                    bitmap = bitmap.asImageBitmap(),
                    contentDescription = file?.displayText ?: "Bild",
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp)
                        .clip(RoundedCornerShape(6.dp)),
                )
            } else {
                // The bytes exist but did not decode, so a text naming the image is shown in its
                // place.
                Text("🖼️ ${file?.displayText ?: "Bild"} konnte nicht angezeigt werden", color = color)
            }
        } else {
            DescribedBody("🖼️", file?.displayText ?: "Bild", color)
        }
        val caption = message.imageCaption
        // An empty or whitespace-only caption adds no line.
        if (caption.isNotBlank()) {
            Text(caption, color = color, style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Picks one of three renderings. Plain text is used when markdown is off, formatted markdown when
 * it is on, and the monospace box whenever code or a quote is detected, whatever the markdown
 * setting.
 */
@Composable
private fun TextBody(
    message: TimelineMessage,
    color: Color,
    useMarkdown: Boolean,
    modifier: Modifier,
) {
    val style = MaterialTheme.typography.bodyMedium
    val messageText = message.body
    // A single backtick anywhere is enough to send the message to the monospace path.
    val code = messageText.contains("`")
    // A message counts as a quote if it is flagged as a reply, has a reply target, or its body
    // begins with ">".
    val quote = message.isReply || message.replyTarget != null || messageText.startsWith(">")
    if (!code && !quote) {
        if (!useMarkdown) return Text(
            text = message.body,
            modifier = modifier,
            color = color,
            style = style,
        )
        // Parsing is cached per message id and body, so recompositions with the same text skip it.
        val formatted = remember(message.id, message.body) {
            FormattedMarkdown.of(message.body, style)
        }
        return Text(
            text = formatted,
            modifier = modifier,
            color = color,
            style = style,
        )
    }

    // The mono style is part of the key, so a change of that style rebuilds the formatted text.
    val formatted = remember(message.id, message.body, pikoMonoTextStyle) {
        FormattedMarkdown.ofMonospace(message.body, style, pikoMonoTextStyle)
    }
    // Own messages get a 12% alpha tint of their text colour, while others use the theme's highest
    // surface container colour.
    val quoteBackground = if (message.isOwn) {
        color.copy(alpha = 0.12f)
    } else {
        MaterialTheme.colorScheme.surfaceContainerHighest
    }
    // Only quotes get the 2dp bar and 6dp padding. Code without a quote gets neither, so it lines
    // up flush like ordinary text.
    val quoteWeight = if (quote) 2.dp else 0.dp
    val pad = if (quote) 6.dp else 0.dp
    // drawBehind paints the bar at the left edge for the full height before the text is drawn, and
    // the padding that follows keeps the text clear of it.
    val boxStyle = if (quote) {
        Modifier
            .fillMaxWidth()
            .background(quoteBackground)
            .drawBehind { drawRect(quoteColor, size = Size(quoteWeight.toPx(), size.height)) }
            .padding(start = pad, end = pad, top = pad, bottom = pad)
    } else {
        Modifier.fillMaxWidth().padding(start = pad, end = pad, top = pad, bottom = pad)
    }
    // The caller's modifier comes first, and the box styling is chained after it.
    Text(
        text = formatted,
        modifier = modifier.then(boxStyle),
        color = color,
        style = style,
    )
}
