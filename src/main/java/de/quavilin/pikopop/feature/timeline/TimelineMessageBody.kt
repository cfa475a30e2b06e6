/*
 * Renders the body of one timeline message in Compose. MessageBody branches on the MessageContent
 * subtype and hands each body the bubble colour, wrapping the caller's callbacks so each one
 * reports the message key or the content it belongs to. Plain and rich text both go through shared
 * annotated-string helpers, which turn detected web links and link spans into tappable
 * LinkAnnotation ranges, and rich blocks render recursively. Image and video bodies ask the
 * MediaVeil first and show a tiny, blurred preview until the user reveals them. Voice, poll, file
 * and location bodies draw state objects built by their Item factories, and the voice waveform
 * keeps a local scrub preview that becomes a real seek only when the gesture ends.
 */
package de.quavilin.pikopop.feature.timeline

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber
import de.quavilin.pikopop.core.media.BlurhashPreview
import de.quavilin.pikopop.core.media.MediaSizing
import de.quavilin.pikopop.core.media.MxcImage
import de.quavilin.pikopop.core.media.VoiceDurationLabel
import de.quavilin.pikopop.core.media.VoicePlaybackState
import de.quavilin.pikopop.core.media.VoiceSpeed
import kotlin.math.roundToLong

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
    messageKey: String,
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
        // The marker goes in front of the rich blocks, so a formatted emote starts with the same
        // dot as the plain branch below.
        RichBodyText(rich.withLeading("· "), color)
    } else {
        BodyText("· ${content.body}", color)
    }
    is MessageContent.Image -> {
        // The same messageKey goes to onMediaRevealed below, so the veil check and the reveal both
        // refer to this message.
        val veiled = veil.veils(messageKey, content)
        ImageBody(
            image = content,
            color = color,
            veiled = veiled,
            onReveal = { onMediaRevealed(messageKey) },
            onOpen = { onImageOpened(content) },
        )
    }
    is MessageContent.FileAttachment -> FileBody(
        content,
        color,
        onSave = { onFileSaved(content) },
    )
    is MessageContent.Video -> {
        // The video branch uses the same messageKey for the veil check and the reveal callback, as
        // the image branch does, so revealing one video lifts only its own veil.
        val veiled = veil.veils(messageKey, content)
        VideoBody(
            video = content,
            color = color,
            veiled = veiled,
            onReveal = { onMediaRevealed(messageKey) },
            onOpen = { onVideoOpened(content) },
        )
    }
    is MessageContent.VoiceMessage -> VoiceBody(
        state = VoiceItem.of(messageKey, content, voice),
        color = color,
        onToggle = { content.source?.let { onToggleVoice(messageKey, it) } },
        onSpeedChanged = onVoiceSpeed,
        onSeek = { fraction -> content.source?.let { onSeekVoice(messageKey, it, fraction) } },
    )
    // An audio file, as opposed to a voice message.
    is MessageContent.AudioFile -> AudioBody(content, color)
    is MessageContent.Poll -> PollBody(
        state = PollItem.of(
            content = content,
            wanted = pollWanted,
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
    // Redacted is matched without is, so it is a single object with no payload; the describer
    // still produces its text.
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

/**
 * Edge length in pixels for the veiled previews. It is used both for the server thumbnail request
 * and for Coil's decode size, so a preview of at most 8x8 pixels is scaled up with low filter
 * quality to fill the frame.
 */
private const val VEIL_EDGE = 8

/**
 * Fixed label colour on veils, taken from no theme, so the label reads the same over any preview
 * image.
 */
private val veilInk = Color(0xFFF5F5F5)

/**
 * Translucent backing behind the veil label, so the light text stays legible over bright previews.
 */
private val veilScrim = Color(0x8C000000)

// Plain message text; the web links in it can be tapped.
@Composable
private fun BodyText(text: String, color: Color) {
    // The remembered value is keyed on both text and colour because the colour is baked into the
    // link styles; link detection runs again only when either one changes.
    Text(
        remember(text, color) { buildAnnotatedString { appendBrowsable(text, color) } },
        color = color,
        style = MaterialTheme.typography.bodyMedium,
    )
}

// Formatted message text: its blocks one under another.
@Composable
private fun RichBodyText(rich: RichText, color: Color) {
    // Blocks are stacked with 6dp between them; each block decides its own layout in
    // RichBlockView.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        rich.blocks.forEach { RichBlockView(it, color) }
    }
}

// Appends [text] with each link MessageLinks finds in it as a tappable link.
private fun AnnotatedString.Builder.appendBrowsable(text: String, color: Color) {
    // at marks the end of the last consumed range. The links must come in ascending,
    // non-overlapping order, because substring(at, link.start) throws when a start lies before at.
    // Example: for 20 characters with one link at 4 until 15, the builder appends characters 0 to
    // 3 as plain text, 4 to 14 as a link, then 15 to 19 as plain text.
    var at = 0
    MessageLinks.detect(text).forEach { link ->
        append(text.substring(at, link.start))
        // The link keeps the bubble colour and gets an underline, so it stands out by decoration
        // only.
        withLink(LinkAnnotation.Url(link.url, linkStyles(color))) { append(text.substring(link.start, link.endExclusive)) }
        at = link.endExclusive
    }
    // Appends the tail after the last link. With no links this is the whole text, and with empty
    // text nothing visible is added.
    append(text.substring(at))
}

// Links keep the text colour and are underlined.
private fun linkStyles(color: Color): TextLinkStyles =
    TextLinkStyles(SpanStyle(color = color, textDecoration = TextDecoration.Underline))

// Draws one rich block (paragraph, heading, code, quote, lists or rule);
// quotes recurse into their nested blocks.
@Composable
private fun RichBlockView(block: RichBlock, color: Color) {
    // The when covers every RichBlock kind, so adding a kind makes this branch need a new case.
    when (block) {
        is RichBlock.Paragraph -> RichSpansText(block.spans, color, MaterialTheme.typography.bodyMedium)
        is RichBlock.Heading -> RichSpansText(block.spans, color, headingStyle(block.level))
        is RichBlock.CodeBlock -> Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(color.copy(alpha = 0.12f))
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 6.dp),
        ) {
            // Code text uses the monospace style and gets no link detection, so URLs inside code
            // blocks stay plain.
            Text(text = block.code, color = color, style = pikoMonoTextStyle)
        }
        is RichBlock.Quote -> Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {
            // The 3dp vertical bar at half-alpha colour marks the quote.
            Box(
                Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .background(color.copy(alpha = 0.5f), RoundedCornerShape(2.dp)),
            )

            // weight(1f) gives the quoted content the width left after the bar, so long lines wrap
            // inside the quote.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Recursing here means a quote inside a quote gets a second bar, indented 8dp
                // further.
                block.blocks.forEach { RichBlockView(it, color) }
            }
        }
        is RichBlock.BulletList -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Each bullet item is itself a list of blocks, so an item can hold paragraphs, nested
            // lists or code.
            block.items.forEach { RichListItem("\u2022", it, color) }
        }
        is RichBlock.OrderedList -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Numbers count up from block.start. Example: start 3 with three items gives the
            // markers 3., 4. and 5.
            block.items.forEachIndexed { i, item -> RichListItem((block.start + i).toString() + ".", item, color) }
        }
        // Rule is an object with no content; it draws a thin divider at 40% alpha.
        RichBlock.Rule -> HorizontalDivider(
            color = color.copy(alpha = 0.4f),
        )
    }
}

@Composable
private fun RichListItem(marker: String, item: List<RichBlock>, color: Color) {
    Row(verticalAlignment = Alignment.Top) {
        // A minimum width of 16dp lines up item content for short markers such as a bullet or
        // "1.", while wider markers like "10." widen their own row.
        Text(
            marker,
            color = color,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.widthIn(min = 16.dp).padding(end = 4.dp),
        )
        // The item column takes the remaining width, so its text wraps beside the marker rather
        // than below it.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            item.forEach { RichBlockView(it, color) }
        }
    }
}

@Composable
private fun RichSpansText(spans: List<RichSpan>, color: Color, style: TextStyle) {
    // Building the annotated string is remembered on spans and colour, so link detection inside
    // spans reruns only when either changes.
    Text(remember(spans, color) { spans.annotated(color) }, color = color, style = style)
}

@Composable
private fun headingStyle(level: Int): TextStyle = when (level) {
    1 -> MaterialTheme.typography.titleLarge
    2 -> MaterialTheme.typography.titleMedium
    else -> MaterialTheme.typography.titleSmall
}

/**
 * Each span is wrapped in the style of its marks; inside that style it is appended as an explicit
 * link, as raw inline code, or as text scanned for bare web links.
 */
private fun List<RichSpan>.annotated(color: Color): AnnotatedString = buildAnnotatedString {
    forEach { span ->
        withStyle(span.marks.spanStyle(color)) {
            // An explicit link wins over detection, so the whole span text becomes one link and
            // its link style is layered over the mark style.
            span.link?.let { link ->
                withLink(LinkAnnotation.Url(link.url, linkStyles(color))) { append(span.text) }
            } ?: run {
                // Code spans are appended raw, so URLs inside inline code are not made tappable.
                if (RichMark.Code in span.marks) {
                    append(span.text) // inline code renders as plain monospace
                } else {
                    appendBrowsable(span.text, color)
                }
            }
        }
    }
}

/**
 * Turns a set of marks into one SpanStyle. Fields left null or Unspecified keep the surrounding
 * text style, so an empty set changes nothing.
 */
private fun Set<RichMark>.spanStyle(color: Color): SpanStyle {
    // Only the decorations that are present are collected. Example: {Bold, Strike} yields bold
    // weight and a lone LineThrough; {Underline, Strike} combines both into one decoration.
    val decorations = listOfNotNull(
        TextDecoration.Underline.takeIf { RichMark.Underline in this },
        TextDecoration.LineThrough.takeIf { RichMark.Strike in this },
    )
    val code = RichMark.Code in this
    // Inline code gets the same 12% tint that code blocks use, so inline and block code look
    // alike.
    return SpanStyle(
        fontWeight = if (RichMark.Bold in this) FontWeight.Bold else null,
        fontStyle = if (RichMark.Italic in this) FontStyle.Italic else null,
        fontFamily = if (code) pikoMonoTextStyle.fontFamily else null,
        textDecoration = if (decorations.isEmpty()) null else TextDecoration.combine(decorations),
        background = if (code) color.copy(alpha = 0.12f) else Color.Unspecified,
    )
}

/**
 * Fallback row of a symbol and a text, used for kinds with no richer body and for media that
 * cannot be shown.
 */
@Composable
private fun DescribedBody(symbol: String, description: String, color: Color) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(symbol, color = color, style = MaterialTheme.typography.bodyMedium)
        Text(description, color = color, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Bilderbubble: Solange [veiled] gilt, steckt das Bild hinter einem Schleier
 * ([VeiledImage]). Fehler bleiben als Hinweis mit Neu-anzeigen-Knopf stehen.
 * Sonst ist das Bild antippbar und öffnet die Vollansicht ([onOpen]).
 */
@Composable
private fun ImageBody(
    image: MessageContent.Image,
    color: Color,
    veiled: Boolean,
    onReveal: () -> Unit,
    onOpen: () -> Unit,
) {
    val source = image.source
    // No source or a MIME type MediaSizing rejects ends here, before any remembered state, so
    // neither the image nor the caption is shown.
    if (source == null || !MediaSizing.canDisplay(image.mimeType)) {
        DescribedBody("🖼", "Bild kann nicht angezeigt werden", color)
        return
    }
    // Ein Zähler pro MXC-Adresse, den „Neu anzeigen" hochzählt.
    var retryKey by remember(source.mxcUri) { mutableStateOf(0) }
    // Both counters are keyed on the MXC address, so a different image in the same slot starts
    // unfailed.
    var failed by remember(source.mxcUri) { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The veil is checked first; the failure state can only be set by the AsyncImage, which is
        // composed only after the image is revealed.
        when {
            // Noch nicht aufgedeckt: Schleier statt Bild.
            veiled -> VeiledImage(image, source, onReveal)
            failed -> {
                DescribedBody("🖼", "Bild konnte nicht geladen werden", color)
                // The retry clears failed, which composes the AsyncImage again, and bumps
                // retryKey, which is part of the image's test tag.
                TextButton(
                    onClick = {
                        failed = false
                        retryKey += 1
                    },
                ) { Text("Neu anzeigen") }
            }
            else ->
                AsyncImage(
                    model = MxcImage(source),
                    contentDescription = image.caption ?: "Bild",
                    contentScale = ContentScale.Crop,
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(MediaSizing.aspectRatio(image.width, image.height))
                            .clip(MaterialTheme.shapes.medium)
                            // Klick oder Tasten-Aktivierung öffnet das Bild.
                            .clickable(onClick = onOpen)
                            .semantics {
                                // The tag changes on each retry, so a test can tell the image of
                                // each attempt apart.
                                testTag = "image-$retryKey"
                            },
                    onError = {
                        failed = true
                    },
                )
        }
        // The caption shows under the veil, the error and the image alike; blank captions are
        // skipped.
        image.caption?.takeIf { it.isNotBlank() }?.let { BodyText(it, color) }
    }
}

/**
 * This is public so other screens can reuse the veil; the default frame sizes it from the image's
 * own width and height, and a caller can pass another frame.
 */
@Composable
fun VeiledImage(
    content: MessageContent.Image,
    source: MediaRef,
    onReveal: () -> Unit,
    modifier: Modifier = Modifier
        .fillMaxWidth()
        .aspectRatio(MediaSizing.aspectRatio(content.width, content.height)),
) {
    // The blurhash preview is decoded once per address and hash; when BlurhashPreview.of returns
    // null, the thumbnail request below is used instead.
    val placeholder = remember(source.mxcUri, content.blurhash) {
        BlurhashPreview.of(content.blurhash, content.width, content.height)
    }
    val context = LocalContext.current
    // When there is no thumbnail, the full source is asked for at thumbnail size.
    val thumbnailRef = content.thumbnailSource ?: source
    // The whole frame is the reveal target, and its own description replaces those of the
    // children, which carry none.
    Box(
        modifier = modifier
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onReveal)
            .semantics(mergeDescendants = false) {
                contentDescription = "Bild, unkenntlich gemacht, zum Anzeigen antippen"
            },
        contentAlignment = Alignment.Center,
    ) {
        if (placeholder != null) {
            Image(
                bitmap = placeholder,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.Low,
            )
        } else {
            // Without a blurhash, load a tiny 8x8 thumbnail as the blurred stand-in.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(MxcImage(thumbnailRef, MediaThumbnail(VEIL_EDGE, VEIL_EDGE)))
                    .size(VEIL_EDGE)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.Low,
            )
        }
        // The label is centred over the preview because the Box aligns its children to the centre.
        Text(
            text = "Antippen zum Anzeigen",
            modifier = Modifier
                .clip(MaterialTheme.shapes.small)
                .background(veilScrim)
                .padding(horizontal = 10.dp, vertical = 6.dp),
            color = veilInk,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

// Video message: a playable preview with a play overlay, or a veiled preview,
// followed by the label and the optional caption.
@Composable
private fun VideoBody(
    video: MessageContent.Video,
    color: Color,
    veiled: Boolean,
    onReveal: () -> Unit,
    onOpen: () -> Unit,
) {
    // VideoItem.of runs once per video value, not on every recomposition.
    val state = remember(video) { VideoItem.of(video) }
    // An unplayable video returns early, so its label and caption are not shown either.
    if (!state.playable) {
        DescribedBody("🎬", "Dieses Video kann Piko Pop nicht abspielen", color)
        return
    }

    val poster = state.poster
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // A veiled video leads to onReveal, and only an unveiled one leads to onOpen.
        if (veiled) {
            VeiledVideo(item = state, onReveal = onReveal)
        } else {
            // The tinted background is all that shows behind the play button when there is no
            // poster.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(state.aspectRatio)
                    .clip(MaterialTheme.shapes.medium)
                    .background(color.copy(alpha = 0.18f))
                    .clickable(onClick = onOpen)
                    .semantics { contentDescription = "Video, im Vollbild abspielen, ${state.description}" },
                contentAlignment = Alignment.Center,
            ) {
                if (poster != null) {
                    AsyncImage(
                        model = MxcImage(poster),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(state.aspectRatio),
                        contentScale = ContentScale.Crop,
                    )
                }
                // Composed after the poster, so the round button is drawn on top of it;
                // RoundedCornerShape(50) is a 50% corner, which makes a circle.
                Box(
                    Modifier
                        .size(52.dp)
                        .clip(RoundedCornerShape(50))
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.72f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = PikoIcons.Play,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                    )
                }
            }
        }
        // The label and caption show whether or not the video is veiled.
        Text(text = state.label, color = color, style = pikoMonoTextStyle)
        video.caption?.takeIf { it.isNotBlank() }?.let { BodyText(it, color) }
    }
}

/**
 * Ungeöffnetes, verhülltes Video: stark verkleinertes Poster (oder neutrale Fläche) mit
 * "Antippen zum Anzeigen"-Label. Ein Tap darauf ruft [onReveal] auf.
 */
@Composable
fun VeiledVideo(
    item: VideoItemState,
    onReveal: () -> Unit,
    frame: Modifier = Modifier.fillMaxWidth().aspectRatio(item.aspectRatio),
) {
    val context = LocalContext.current
    // Unlike VeiledImage there is no blurhash here: without a poster only the surfaceVariant fill
    // and the label show.
    val poster: MediaRef? = item.poster
    Box(
        modifier = frame
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .clickable(onClick = onReveal)
            .semantics(mergeDescendants = false) {
                contentDescription = "Video, unkenntlich gemacht, zum Anzeigen antippen"
            },
        contentAlignment = Alignment.Center,
    ) {
        if (poster != null) {
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(MxcImage(poster, MediaThumbnail(VEIL_EDGE, VEIL_EDGE)))
                    .size(VEIL_EDGE)
                    .build(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                filterQuality = FilterQuality.Low,
            )
        }
        Text(
            text = "Antippen zum Anzeigen",
            color = veilInk,
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier
                .clip(MaterialTheme.shapes.small)
                .background(veilScrim)
                .padding(horizontal = 10.dp, vertical = 6.dp),
        )
    }
}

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
    // The gesture detectors below are keyed only on the item key, so they keep the lambda from
    // their first run; reading this state at call time makes a seek reach the latest onSeek.
    val currentOnSeek = rememberUpdatedState(onSeek)
    // While scrubbing, scrubbedTo gives the bars and label for the preview position; the button,
    // speed chip and error row still read the live state.
    val shown = scrubFraction.value?.let(state::scrubbedTo) ?: state
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The button is clickable only when playable, and the same onToggle also serves the
            // retry button after a failure.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(RoundedCornerShape(50))
                    .background(color.copy(alpha = 0.18f))
                    .clickable(enabled = state.playable, onClick = onToggle)
                    .semantics(mergeDescendants = false) {
                        // Failure is checked before loading and playing, so an item that has
                        // failed reads as failed whatever else is set.
                        stateDescription = when {
                            state.failed -> "Fehlgeschlagen"
                            state.loading -> "Wird geladen"
                            state.playing -> "Wird abgespielt"
                            else -> "Pausiert"
                        }
                        role = Role.Button
                        // The action text checks playing before loading, unlike the state text
                        // above, so an item that is both reads as pause.
                        contentDescription = "Sprachnachricht " + when {
                            state.failed -> "erneut laden"
                            state.playing -> "pausieren"
                            state.loading -> "wird geladen"
                            else -> "abspielen"
                        }
                    },
                contentAlignment = Alignment.Center,
            ) {
                // During loading an ellipsis replaces the play or pause icon.
                if (state.loading) {
                    Text(
                        text = "…",
                        color = color,
                        style = MaterialTheme.typography.titleSmall,
                    )
                } else {
                    Icon(
                        imageVector = if (state.playing) PikoIcons.Pause else PikoIcons.Play,
                        contentDescription = null,
                        modifier = Modifier.size(17.dp),
                        tint = color,
                    )
                }
            }
            // Bars and label come from the scrub preview, while the seek semantics report the live
            // playedFraction.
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
            // During a drag this label shows the preview position rather than the playback
            // position.
            Text(
                text = shown.label,
                color = color,
                style = pikoMonoTextStyle,
            )
            if (state.playable) {
                // The next speed is taken from the state seen at click time; the lambda is rebuilt
                // when the state or the callback changes.
                VoiceSpeedChip(
                    state.speed,
                    color,
                    remember(state, onSpeedChanged) { { onSpeedChanged(state.speed.next()) } },
                )
            }
        }
        // After a failure, the message and a retry button that calls the same toggle as the play
        // button appear under the row.
        if (state.failed) {
            Text(
                text = "Die Sprachnachricht konnte nicht geladen werden",
                color = color,
                style = pikoMonoTextStyle,
            )
            TextButton(onClick = onToggle) { Text("Erneut versuchen") }
        }
    }
}

@Composable
private fun VoiceSpeedChip(
    speed: VoiceSpeed,
    color: Color,
    onClick: () -> Unit,
) {
    // The chip is always clickable, but VoiceBody only shows it for playable items; each tap asks
    // for the speed after the current one.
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
    // The description is added to the caller's modifier chain, so it sits on the same node as the
    // seek semantics from voiceSeek.
    val semantics = modifier.semantics { contentDescription = description }
    // Each bar fills 55% of its slot (at least 1px) and is drawn as a rounded line centred vertically.
    Canvas(modifier = semantics) {
        // With no bars nothing is drawn, which also avoids dividing by zero below.
        if (bars.isEmpty()) return@Canvas
        // Example: 200px wide with 40 bars gives 5px slots and a 2.75px stroke. At 80px height,
        // amplitude 0.5 draws a 40px line centred at 20px to 60px, and the first bar's centre sits
        // at x 2.5.
        val barWidth = size.width / bars.size
        val stroke = (barWidth * 0.55f).coerceAtLeast(1f)
        bars.forEachIndexed { index, amplitude ->
            val height = (size.height * amplitude).coerceAtLeast(stroke)
            val x = index * barWidth + barWidth / 2f
            // playedBars counts bars from the left in full colour; the rest are dimmed to 45%.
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
    // When disabled, the waveform gets no gestures and no progress semantics at all.
    if (!enabled) return this
    // Keyed on the item key, so the detectors restart only for a different voice message and keep
    // their first callbacks until then.
    return pointerInput(key) {
        // A tap seeks at once with no preview; fractionAt maps the x position against the width.
        detectTapGestures { offset -> onSeek(VoiceItem.fractionAt(offset.x, size.width)) }
    }.pointerInput(key) {
        // scrubbed lives for one gesture coroutine and carries the last drag fraction to
        // onDragEnd.
        var scrubbed = 0f
        // Each drag change is consumed so enclosing scrollers do not act on the same horizontal
        // movement; on release the preview is cleared before the seek is sent.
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
        // Accessibility sees the live fraction, not the scrub preview.
        progressBarRangeInfo = ProgressBarRangeInfo(fraction, 0f..1f)
        // The target value is passed on as given, and returning true reports the action as
        // handled.
        setProgress { target ->
            onSeek(target)
            true
        }
    }
}

// Exposes the voice playback position to accessibility services and lets them seek within 0..1.
internal fun SemanticsPropertyReceiver.voiceSeekSemantics(
    state: String,
    progress: Float,
    onSeek: (Float) -> Unit,
) {
    // Same progress semantics as voiceSeek, but with an action label and clamping. Example: a
    // request for 1.2 seeks to 1.0 and one for -0.1 seeks to 0.
    stateDescription = state
    progressBarRangeInfo = ProgressBarRangeInfo(progress, 0f..1f)
    setProgress(label = "Spulen") { value ->
        onSeek(value.coerceIn(0f, 1f))
        true
    }
}

// File attachment row with name, optional size and caption; tapping saves it when savable.
@Composable
private fun FileBody(
    attachment: MessageContent.FileAttachment,
    color: Color,
    onSave: () -> Unit,
) {
    // FileItem.of runs once per attachment value.
    val item = remember(attachment) { FileItem.of(attachment) }
    // Only savable files get the click; clipping before clickable keeps the ripple inside the
    // rounded shape.
    val savableModifier =
        if (item.savable) Modifier.clip(MaterialTheme.shapes.small).clickable(onClick = onSave) else Modifier
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Merged semantics with one description make the icon, name and size read as a single
        // node.
        Row(
            modifier = savableModifier
                .padding(vertical = 2.dp)
                .semantics(mergeDescendants = true) { contentDescription = item.description },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(PikoIcons.File, contentDescription = null, modifier = Modifier.size(28.dp), tint = color)
            Column(verticalArrangement = Arrangement.Top) {
                Text(item.name, color = color, style = MaterialTheme.typography.bodyMedium)
                // The size line is left out when FileItem gives no size label.
                item.sizeLabel?.let {
                    Text(
                        it,
                        color = color.copy(alpha = 0.75f),
                        style = pikoMonoTextStyle,
                    )
                }
            }
        }
        // The caption sits outside the clickable row, so tapping a link in it does not also save
        // the file.
        item.caption?.let { BodyText(it, color) }
    }
}

@Composable
private fun LocationBody(
    location: MessageContent.Location,
    color: Color,
    onOpen: () -> Unit,
) {
    // LocationItem.of runs once per location value, and only an openable location gets a click
    // target.
    val item = remember(location) { LocationItem.of(location) }
    val modifier = if (item.openable) {
        Modifier
            .clip(MaterialTheme.shapes.small)
            .clickable(onClick = onOpen)
    } else {
        Modifier
    }

    Row(
        modifier = modifier
            .padding(vertical = 2.dp)
            .semantics(mergeDescendants = true) {
                contentDescription = item.description
            },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = PikoIcons.Location, contentDescription = null,
            modifier = Modifier.size(28.dp), tint = color,
        )
        Column {
            Text(item.title, color = color, style = MaterialTheme.typography.bodyMedium)
            // When no coordinates can be read, a fixed notice takes their place so the row keeps
            // two lines.
            Text(
                item.coordinates ?: "Position nicht lesbar",
                color = color.copy(alpha = 0.75f),
                style = pikoMonoTextStyle,
            )
        }
    }
}

@Composable
private fun PollBody(
    state: PollItemState,
    color: Color,
    onVote: (String) -> Unit,
    onEnd: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(state.question, color = color, style = MaterialTheme.typography.titleSmall)
        Text(state.rule, color = color.copy(alpha = 0.75f), style = pikoMonoTextStyle)
        state.rows.forEach { row ->
            PollAnswerRow(
                row = row,
                multiple = state.multiple,
                canVote = state.canVote,
                color = color,
                onClick = { onVote(row.id) },
            )
        }
        Text(state.status, color = color.copy(alpha = 0.75f), style = pikoMonoTextStyle)
        // The end button shows only when the state allows it.
        if (state.canEnd) TextButton(onClick = onEnd) { Text("Umfrage beenden", color = color) }
    }
}

@Composable
private fun PollAnswerRow(
    row: PollRow,
    multiple: Boolean,
    canVote: Boolean,
    color: Color,
    onClick: () -> Unit,
) {
    // The whole column is the click target when voting is allowed; the checkbox and radio get null
    // handlers, so they only show the selection and take no clicks of their own.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.small)
            .clickable(enabled = canVote, onClick = onClick)
            .semantics(mergeDescendants = true) { contentDescription = row.description }
            .padding(vertical = 2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Multiple-choice polls use checkboxes, single-choice polls radio buttons;
            // the whole row handles the click.
            if (multiple) {
                Checkbox(
                    checked = row.selected,
                    onCheckedChange = null,
                    enabled = canVote,
                    colors = CheckboxDefaults.colors(
                        checkedColor = color,
                        uncheckedColor = color,
                        checkmarkColor = MaterialTheme.colorScheme.surface,
                        disabledCheckedColor = color.copy(alpha = 0.6f),
                        disabledUncheckedColor = color.copy(alpha = 0.6f),
                    ),
                )
            } else {
                RadioButton(
                    selected = row.selected,
                    onClick = null,
                    enabled = canVote,
                    colors = RadioButtonDefaults.colors(
                        selectedColor = color,
                        unselectedColor = color,
                        disabledSelectedColor = color.copy(alpha = 0.6f),
                        disabledUnselectedColor = color.copy(alpha = 0.6f),
                    ),
                )
            }
            // weight(1f) pushes the star and vote count to the row's end and lets long answers
            // wrap.
            Text(
                text = row.text,
                modifier = Modifier.weight(1f),
                color = color,
                fontWeight = if (row.winner) FontWeight.Bold else null,
                style = MaterialTheme.typography.bodyMedium,
            )
            if (row.winner) {
                Icon(
                    imageVector = PikoIcons.Star,
                    contentDescription = null,
                    modifier = Modifier.size(16.dp),
                    tint = color,
                )
            }
            // The count and the share bar each show only when the state provides a value for them.
            row.votes?.let { votes ->
                Text(votes.toString(), color = color, style = pikoMonoTextStyle)
            }
        }
        // The share is handed over as a lambda, which LinearProgressIndicator reads when it draws.
        row.share?.let { share ->
            LinearProgressIndicator(
                progress = { share },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(4.dp)
                    .clip(RoundedCornerShape(50)),
                color = color,
                trackColor = color.copy(alpha = 0.25f),
            )
        }
    }
}

@Composable
private fun AudioBody(file: MessageContent.AudioFile, color: Color) {
    val fileName = file.fileName?.takeIf { it.isNotBlank() } ?: "Audio"
    // A null duration or size is dropped by listOfNotNull, so no stray separator appears.
    val duration = file.durationMillis?.let { VoiceDurationLabel.of(it) }
    val size = MediaSizing.readableSize(file.sizeBytes)
    val label = listOfNotNull(duration, size)
    val details = fileName + if (label.isNotEmpty()) " · ${label.joinToString(" · ")}" else ""
    DescribedBody("🎧", details, color)
}

// State-backed helpers for the voice body and a float pass-through for the
// poll answer row.

private fun voiceBodySetFraction(
    volumeFraction: MutableState<Float>,
    fraction: Float,
) {
    // Writes the fraction into the given state holder, so anything reading it recomposes.
    volumeFraction.value = fraction
}

/**
 * Returns the callback held at call time, not at the moment the holder was created.
 */
private fun voiceBodyCurrentCallback(freshState: State<(Float) -> Unit>): (Float) -> Unit =
    freshState.value

/**
 * Returns its argument unchanged.
 */
private fun pollAnswerRowProgress(it: Float): Float = it
