package de.quavilin.pikopop.feature.timeline

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber
import de.quavilin.pikopop.core.media.VoicePlaybackState
import de.quavilin.pikopop.core.media.VoiceSpeed

// Picks the right body composable for each kind of message content.
@Composable
fun MessageBody(
    content: MessageContent,
    color: Color,
    onImageOpened: (MessageContent.Image) -> Unit,
    veil: MediaVeil,
    onMediaRevealed: (String) -> Unit,
    onVideoOpened: (MessageContent.Video) -> Unit,
    onFileSaved: (MessageContent.FileAttachment) -> Unit,
    onLocationOpened: (MessageContent.Location) -> Unit,
    pollWanted: List<String>?,
    isOwn: Boolean,
    isRemote: Boolean,
    onPollVote: (String) -> Unit,
    onPollEnd: () -> Unit,
    voiceKey: String,
    voice: VoicePlaybackState,
    onToggleVoice: (String, MediaRef) -> Unit,
    onVoiceSpeed: (VoiceSpeed) -> Unit,
    onSeekVoice: (String, MediaRef, Float) -> Unit,
    rich: RichText? = null,
) = when (content) {
    is MessageContent.Text -> if (rich != null) RichBodyText(rich, color) else BodyText(content.body, color)
    is MessageContent.Notice -> if (rich != null) RichBodyText(rich, color) else BodyText(content.body, color)
    // An emote reads as an action, marked by a leading dot.
    is MessageContent.Emote -> if (rich != null) {
        // Both branches add the same "· " marker, so an emote looks alike with or without rich
        // formatting.
        RichBodyText(rich.withLeading("· "), color)
    } else {
        BodyText("· ${content.body}", color)
    }
    is MessageContent.Image -> {
        // The same voiceKey goes to onMediaRevealed below, so the veil check and the reveal both
        // refer to this message.
        val veiled = veil.veils(voiceKey, content)
        ImageBody(
            image = content,
            color = color,
            veiled = veiled,
            onReveal = { onMediaRevealed(voiceKey) },
            onOpen = { onImageOpened(content) },
        )
    }
    is MessageContent.FileAttachment -> FileBody(
        content,
        color,
        onSave = { onFileSaved(content) },
    )
    is MessageContent.Video -> {
        // Same key as the reveal callback, as for images.
        val veiled = veil.veils(voiceKey, content)
        VideoBody(
            video = content,
            color = color,
            veiled = veiled,
            onReveal = { onMediaRevealed(voiceKey) },
            onOpen = { onVideoOpened(content) },
        )
    }
    is MessageContent.VoiceMessage -> VoiceBody(
        state = VoiceItem.of(voiceKey, content, voice),
        color = color,
        onToggle = { onToggleVoice(voiceKey, content.source) },
        onSpeed = onVoiceSpeed,
        onSeek = { onSeekVoice(voiceKey, content.source, it) },
    )
    // An audio file, as opposed to a voice message.
    is MessageContent.AudioFile -> AudioBody(content, color)
    is MessageContent.Poll -> PollBody(
        state = PollItem.of(
            poll = content,
            picks = pollWanted,
            isOwn = isOwn,
            isRemote = isRemote,
        ),
        color = color,
        onVote = onPollVote,
        onEnd = onPollEnd,
    )
    is MessageContent.Location -> LocationBody(
        content,
        color,
        onOpen = { onLocationOpened(content) },
    )
    is MessageContent.Sticker -> DescribedBody(
        "🍡",
        TimelineEventDescriber.describe(content),
        color,
    )
    is MessageContent.LiveLocation -> DescribedBody(
        "📍",
        TimelineEventDescriber.describe(content),
        color,
    )
    is MessageContent.Undecryptable -> DescribedBody(
        "🔒",
        TimelineEventDescriber.describe(content),
        color,
    )
    // Redacted is matched by equality rather than by type, so this branch covers that one value.
    // The when has no else branch, so each new MessageContent kind needs a branch of its own here.
    MessageContent.Redacted -> DescribedBody(
        "🗑",
        TimelineEventDescriber.describe(content),
        color,
    )
    is MessageContent.StateChange -> DescribedBody(
        "·",
        TimelineEventDescriber.describe(content),
        color,
    )
    // A message type with no structured shape.
    is MessageContent.Unsupported -> DescribedBody(
        "?",
        TimelineEventDescriber.describe(content),
        color,
    )
}

private const val VEIL_EDGE = 8

/**
 * Fully opaque, with F5 in each colour channel, a near-white.
 */
private val veilInk = Color(0xFFF5F5F5)

/**
 * Alpha 0x8C is 140 of 255, so this black is about 55% opaque.
 */
private val veilScrim = Color(0x8C000000)
