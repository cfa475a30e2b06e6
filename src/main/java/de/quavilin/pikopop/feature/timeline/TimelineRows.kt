/*
 * Renders each kind of row in the conversation timeline and sends every user action back up
 * through the callbacks it is given. TimelineRow picks a composable by item type: a day chip, the
 * "new" marker, a deletion notice, nothing for the history start, or a message row. MessageRow
 * wraps the message in the swipe-to-reply gesture and shows it as a bare sticker, a live-location
 * card or a bubble, followed by reactions, a failed-send row and a read confirmation. The only
 * state kept here is remembered per row: the swipe offset and the sticker load outcome. Every
 * other value arrives as a parameter.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.LocalBackdropPill
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.backdropPill
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.ReactionSummary
import de.quavilin.pikopop.core.matrix.model.ReplyPreview
import de.quavilin.pikopop.core.matrix.model.ReplyState
import de.quavilin.pikopop.core.matrix.model.SendState
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineItem
import de.quavilin.pikopop.core.media.AnimationOutcome
import de.quavilin.pikopop.core.media.DeliveredArtwork
import de.quavilin.pikopop.core.media.StickerImage
import de.quavilin.pikopop.core.media.StickerPresentation
import de.quavilin.pikopop.core.media.StickerSizing
import de.quavilin.pikopop.core.media.VoicePlaybackState
import de.quavilin.pikopop.core.media.VoiceSpeed
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.launch

/**
 * A top-level value, so every failed-send row passes the same lambda instance to TextButton. The
 * RowScope receiver matches TextButton's content slot.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = { Text("Erneut versuchen") }

/** Renders one timeline row of the mixed list. */
@Composable
@Suppress("LongParameterList")
internal fun TimelineRow(
    item: TimelineItem,
    onActions: (TimelineEvent) -> Unit,
    onRetryReply: (EventRef) -> Unit,
    onReply: (EventRef) -> Unit,
    onImageOpened: (MessageContent.Image) -> Unit,
    veil: MediaVeil,
    onMediaRevealed: (String) -> Unit,
    onVideoOpened: (MessageContent.Video) -> Unit,
    onFileSaved: (MessageContent.FileAttachment) -> Unit,
    onLocationOpened: (MessageContent.Location) -> Unit,
    liveLocations: LiveLocationContext,
    onLiveLocationOpened: (GeoPoint, String) -> Unit,
    onStopLiveLocation: () -> Unit,
    pollVotesWanted: Map<String, List<String>>,
    richBodies: Map<String, RichText>,
    onPollVote: (EventRef, String) -> Unit,
    onPollEnd: (EventRef) -> Unit,
    onToggleReaction: (EventRef, String) -> Unit,
    onRetrySend: (EventRef) -> Unit,
    onDiscardSend: (EventRef) -> Unit,
    voice: VoicePlaybackState,
    onToggleVoice: (String, MediaRef) -> Unit,
    onVoiceSpeed: (VoiceSpeed) -> Unit,
    onSeekVoice: (String, MediaRef, Float) -> Unit,
) {
    // The when must cover every TimelineItem subtype, so a new subtype will not compile until it
    // gets a branch here.
    when (item) {
        is TimelineItem.DayDivider -> DayDividerChip(item.label)
        // ReadMarker and HistoryStart are matched by value rather than with is, so they must stay
        // single objects.
        TimelineItem.ReadMarker -> ReadMarkerRow()
        // Emits nothing, so the history-start item takes no space in the list.
        TimelineItem.HistoryStart -> Unit
        is TimelineItem.Deletions -> DeletedMessagesLine(item)
        is TimelineItem.Message -> MessageRow(
            message = item,
            onActions = onActions,
            onRetryReply = onRetryReply,
            onReply = onReply,
            onImageOpened = onImageOpened,
            veil = veil,
            onMediaRevealed = onMediaRevealed,
            onVideoOpened = onVideoOpened,
            onFileSaved = onFileSaved,
            onLocationOpened = onLocationOpened,
            liveLocations = liveLocations,
            onLiveLocationOpened = onLiveLocationOpened,
            onStopLiveLocation = onStopLiveLocation,
            pollVotesWanted = pollVotesWanted,
            richBodies = richBodies,
            onPollVote = onPollVote,
            onPollEnd = onPollEnd,
            onToggleReaction = onToggleReaction,
            onRetrySend = onRetrySend,
            onDiscardSend = onDiscardSend,
            voice = voice,
            onToggleVoice = onToggleVoice,
            onVoiceSpeed = onVoiceSpeed,
            onSeekVoice = onSeekVoice,
        )
    }
}

/**
 * A centred date label. The label text comes ready-made from the item, and nothing here formats
 * dates.
 */
@Composable
private fun DayDividerChip(label: String) {
    // The full-width box lets the chip sit in the middle of the row whatever the label's length.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // RoundedCornerShape(50) means 50 percent corners, so the chip's ends are fully round at
        // any height. Clip comes before background so the fill takes that shape.
        Text(
            text = label,
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 10.dp, vertical = 3.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = pikoMonoTextStyle,
        )
    }
}

/**
 * The row saying that messages were deleted from this conversation: small muted type on a pill
 * against the backdrop, with the read confirmation below it when there is one.
 */
@Composable
private fun DeletedMessagesLine(deletions: TimelineItem.Deletions) {
    // Read once per composition and shared by both pills, so the sentence and the confirmation use
    // the same backdrop colour.
    val backdropColor = LocalBackdropPill.current
    // The sentence is rebuilt only when deletions.events changes by equality, not on every
    // recomposition of the row.
    val sentence = remember(deletions.events) { DeletedMessagesTexts.sentence(deletions.events) }
    // The column is centred, but the confirmation below overrides that with its own End alignment.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The 24 dp horizontal padding comes before the pill, so it keeps the pill away from the
        // screen edges instead of widening the pill.
        Text(
            text = sentence,
            modifier = Modifier
                .padding(horizontal = 24.dp)
                .backdropPill(backdropColor),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
        )
        // A null confirmation draws nothing. When present, it is pushed to the end edge, unlike
        // the centred sentence above it.
        deletions.readConfirmation?.let { confirmation ->
            Text(
                text = confirmation.label,
                modifier = Modifier
                    .align(Alignment.End)
                    .padding(top = 2.dp, end = 6.dp)
                    .backdropPill(backdropColor),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Marks where unread messages begin: a primary-coloured rule with a label in its middle.
 */
@Composable
private fun ReadMarkerRow() {
    // The label sits on the backdrop pill so it stays readable over the chat background.
    val backdropColor = LocalBackdropPill.current
    // The vertical padding keeps the marker off the neighbouring rows. Centred vertical alignment
    // puts the rules level with the middle of the label.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The two dividers both have weight 1f and split the leftover width evenly, which keeps
        // the label in the centre.
        HorizontalDivider(modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
        // The horizontal padding leaves a gap between the label and the rules on either side.
        Text(
            text = "Neu",
            modifier = Modifier
                .padding(horizontal = 8.dp)
                .backdropPill(backdropColor),
            color = MaterialTheme.colorScheme.primary,
            style = pikoMonoTextStyle,
        )
        // Must keep the same weight as the first divider, or the label drifts off centre.
        HorizontalDivider(modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.primary)
    }
}

/**
 * Lays out one message: optional sender name, the content, reactions, a failed-send row and a read
 * confirmation, in that order from top to bottom.
 */
@Composable
@Suppress("LongParameterList")
private fun MessageRow(
    message: TimelineItem.Message,
    onActions: (TimelineEvent) -> Unit,
    onRetryReply: (EventRef) -> Unit,
    onReply: (EventRef) -> Unit,
    onImageOpened: (MessageContent.Image) -> Unit,
    veil: MediaVeil,
    onMediaRevealed: (String) -> Unit,
    onVideoOpened: (MessageContent.Video) -> Unit,
    onFileSaved: (MessageContent.FileAttachment) -> Unit,
    onLocationOpened: (MessageContent.Location) -> Unit,
    liveLocations: LiveLocationContext,
    onLiveLocationOpened: (GeoPoint, String) -> Unit,
    onStopLiveLocation: () -> Unit,
    pollVotesWanted: Map<String, List<String>>,
    richBodies: Map<String, RichText>,
    onPollVote: (EventRef, String) -> Unit,
    onPollEnd: (EventRef) -> Unit,
    onToggleReaction: (EventRef, String) -> Unit,
    onRetrySend: (EventRef) -> Unit,
    onDiscardSend: (EventRef) -> Unit,
    voice: VoicePlaybackState,
    onToggleVoice: (String, MediaRef) -> Unit,
    onVoiceSpeed: (VoiceSpeed) -> Unit,
    onSeekVoice: (String, MediaRef, Float) -> Unit,
) {
    // All later reads go through this event. The message wrapper adds only showSender and
    // readConfirmation.
    val event = message.event
    // Own messages stack at the end edge, others at the start. Every child without its own
    // alignment follows this.
    val align = if (event.isOwn) Alignment.End else Alignment.Start
    // Shared by the sender-name and confirmation pills of this row.
    val backdropColor = LocalBackdropPill.current
    // When the event is not repliable, SwipeToReply shows the content without the drag gesture and
    // without the accessibility reply action.
    val repliable = MessageActions.repliable(event)
    // Only the event's ref goes up on reply. The gesture itself knows nothing about the event.
    SwipeToReply(repliable, onReply = { onReply(event.ref) }) {
        // Full width, so the alignment above can move the bubble to either edge.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = align,
        ) {
            // The item decides when the name appears; nothing here compares neighbouring senders.
            if (message.showSender) {
                // The start padding lines the name up a little inside the start edge.
                Text(
                    text = event.senderName,
                    modifier = Modifier
                        .padding(start = 6.dp, bottom = 2.dp)
                        .backdropPill(backdropColor),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
            // Exactly two content types skip MessageBubble. Every other MessageContent goes
            // through the bubble and MessageBody.
            when (val content = event.content) {
                // A sticker is shown on its own, without a message bubble.
                is MessageContent.Sticker -> StickerRow(event, content, onActions, onRetryReply)
                is MessageContent.LiveLocation -> LiveLocationRow(
                    event = event,
                    location = content,
                    context = liveLocations,
                    onActions = onActions,
                    onOpen = onLiveLocationOpened,
                    onStop = onStopLiveLocation,
                )
                else -> MessageBubble(
                    event = event,
                    onActions = onActions,
                    onRetryReply = onRetryReply,
                    onImageOpened = onImageOpened,
                    veil = veil,
                    onMediaRevealed = onMediaRevealed,
                    onVideoOpened = onVideoOpened,
                    onFileSaved = onFileSaved,
                    onLocationOpened = onLocationOpened,
                    pollVotesWanted = pollVotesWanted,
                    richBodies = richBodies,
                    onPollVote = onPollVote,
                    onPollEnd = onPollEnd,
                    voice = voice,
                    onToggleVoice = onToggleVoice,
                    onVoiceSpeed = onVoiceSpeed,
                    onSeekVoice = onSeekVoice,
                )
            }
            // Nothing is drawn for an empty reaction list, so no blank space is added under the
            // message.
            if (event.reactions.isNotEmpty()) {
                // Reactions sit under the content and follow the row's alignment.
                ReactionRow(event, onToggleReaction)
            }
            // The failed-send row appears only for the Failed state. Sending or Uploading show up
            // only as the meta text inside the content.
            if (event.sendState is SendState.Failed) {
                // Retry and discard both identify the message by its ref.
                FailedSendRow(event, onRetrySend, onDiscardSend)
            }
            // Unlike the deletion line, this confirmation takes the column's alignment: end for
            // own messages, start for others.
            message.readConfirmation?.let { confirmation ->
                Text(
                    text = confirmation.label,
                    modifier = Modifier
                        .padding(top = 2.dp, end = 6.dp)
                        .backdropPill(backdropColor),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/** Under a message that could not be sent: why, and the offer to send it again or drop it. */
@Composable
private fun FailedSendRow(
    event: TimelineEvent,
    onRetrySend: (EventRef) -> Unit,
    onDiscardSend: (EventRef) -> Unit,
) {
    // The safe cast with an early return draws nothing unless the state is Failed. It also gives
    // typed access to reason and recoverable.
    val failed = event.sendState as? SendState.Failed ?: return
    // Only the reason text gets the pill; the buttons sit directly on the backdrop.
    val backdropColor = LocalBackdropPill.current
    // Reason and buttons share one line, centred vertically.
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The reason is shown as given, in the error colour.
        Text(
            text = failed.reason,
            modifier = Modifier.backdropPill(backdropColor),
            color = MaterialTheme.colorScheme.error,
            style = MaterialTheme.typography.labelSmall,
        )
        // A send that cannot succeed again offers only to drop it.
        if (failed.recoverable) TextButton(onClick = { onRetrySend(event.ref) }, content = retryButtonContent)
        // Discard is offered in every failed state, recoverable or not.
        TextButton(onClick = { onDiscardSend(event.ref) }) { Text(MessageAction.DISCARD.label) }
    }
}

/**
 * Swipe-to-reply: dragging the row past [ReplySwipe.TRIGGER] arms a reply, letting go fires it
 * and moves the row back. When not [enabled], the content is shown without the gesture.
 */
@Composable
private fun SwipeToReply(
    enabled: Boolean,
    onReply: () -> Unit,
    content: @Composable () -> Unit,
) {
    // With the gesture disabled, no state, animation or semantics is created, and the content is
    // composed directly.
    if (!enabled) {
        // Shown as plain content, without the reply arrow behind it.
        content()
        // The early return keeps the remembered state below out of this path.
        return
    }
    // Needed to turn the dp trigger distance into the pixel units that drag deltas use.
    val density = LocalDensity.current
    // Recomputed on each composition, so a density change gives a new pixel threshold.
    val trigger = with(density) { ReplySwipe.TRIGGER.toPx() }
    // Remembered without keys, so the swipe state lasts across recompositions. It is replaced by
    // value on each drag step.
    val swipe = remember { mutableStateOf(ReplySwipe()) }
    // The animated horizontal offset of the row, starting at rest at 0 pixels.
    val travel = remember { Animatable(0f) }
    // The drag callbacks are not composable, so animations from them run in this composition-bound
    // scope.
    val scope = rememberCoroutineScope()
    // The arrow and the sliding row share this box, and the row is drawn over the arrow.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.TopStart) {
        // The arrow stands at the leading edge, revealed behind the row as it slides away.
        Icon(
            imageVector = PikoIcons.Reply,
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.CenterStart)
                .size(20.dp)
                .graphicsLayer {
                    // The offset is read inside the graphics layer, so the arrow's opacity follows
                    // the drag without recomposing the row.
                    val progress = ReplySwipe(travel.value).progressTowards(trigger)
                    // Progress is used directly as opacity: hidden at rest and fading in as the
                    // row travels towards the trigger.
                    alpha = progress
                },
            tint = MaterialTheme.colorScheme.primary,
        )
        // Each drag step updates the swipe state and snaps the offset to it. Release or cancel
        // animates the row back to 0. Keying pointerInput on trigger restarts detection with the
        // new threshold when density changes.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer { translationX = travel.value }
                .pointerInput(trigger) {
                    // On drag end, armedAt is checked before released() replaces the state, so the
                    // reply decision uses the swipe as it stood when the finger lifted. A cancel
                    // resets without replying. The offset is snapped to the swipe state's own
                    // offset, not to the raw finger movement.
                    detectHorizontalDragGestures(
                        onDragEnd = {
                            if (swipe.value.armedAt(trigger)) onReply()
                            swipe.value = swipe.value.released()
                            scope.launch { travel.animateTo(0f) }
                        },
                        onDragCancel = {
                            swipe.value = swipe.value.released()
                            scope.launch { travel.animateTo(0f) }
                        },
                        onHorizontalDrag = { _, dragAmount ->
                            swipe.value = swipe.value.draggedBy(dragAmount, trigger)
                            scope.launch { travel.snapTo(swipe.value.offset) }
                        },
                    )
                }
                // The gesture is the feature; the custom action is the same feature for anyone
                // who cannot swipe.
                .semantics {
                    // The only custom action here is reply, and it calls the same callback as a
                    // completed swipe.
                    customActions = listOf(
                        CustomAccessibilityAction(MessageAction.REPLY.label) {
                            // No animation runs for the accessibility path; the reply fires
                            // directly.
                            onReply()
                            // True reports the action as handled.
                            true
                        },
                    )
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // The content is composed inside the translated box, so the whole message moves with
            // the finger.
            content()
        }
    }
}

/**
 * Shows a sticker without a bubble: an optional reply quote, then the artwork or a fallback card,
 * then a meta line. The whole column opens the actions.
 */
@Composable
private fun StickerRow(
    event: TimelineEvent,
    sticker: MessageContent.Sticker,
    onActions: (TimelineEvent) -> Unit,
    onRetryReply: (EventRef) -> Unit,
) {
    // The source can be null, which is why the remember keys below use the safe call.
    val source = sticker.source
    // Shared by the note pill and the meta pill.
    val backdropColor = LocalBackdropPill.current
    // Set when the artwork failed to load; the fallback card is shown instead.
    var loadFailed by remember(source?.mxcUri) { mutableStateOf(false) }
    // What the loaded artwork turned out to be, known only once it has loaded.
    var artwork by remember(source?.mxcUri) { mutableStateOf<DeliveredArtwork?>(null) }
    // loadFailed and artwork are keyed on the media URI, so a row showing a different sticker
    // starts over instead of inheriting the previous one's failure. Once loadFailed is true, the
    // fallback wins over whatever StickerPresentation.of would choose.
    val presentation = if (loadFailed) {
        // This exact text is what the fallback card compares against to offer its retry, so the
        // two literals must stay identical.
        StickerPresentation.Fallback("Der Sticker konnte nicht geladen werden")
    } else {
        // When loading has not failed, the presentation is worked out afresh on each composition
        // from the source, MIME type and byte size.
        StickerPresentation.of(source, sticker.mimeType, sticker.sizeBytes)
    }
    // The meta line and quote follow the sender's side, like the bubble layout.
    val align = if (event.isOwn) Alignment.End else Alignment.Start
    // A tap anywhere on the sticker column, including the quote, sends the event to the action
    // callback.
    Column(
        modifier = Modifier.clickable { onActions(event) },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = align,
    ) {
        // Stickers can be replied to like any message; the quote sits above the sticker.
        event.replyTo?.let { reply ->
            ReplyQuote(reply, MaterialTheme.colorScheme.onSurfaceVariant) {
                // The quote's retry reloads the reply preview through this event's ref. It has
                // nothing to do with the sticker's own retry.
                onRetryReply(event.ref)
            }
        }
        // The two branches are the only presentations handled here; a fallback from
        // StickerPresentation.of gets the same card as a load failure.
        when (presentation) {
            is StickerPresentation.Artwork -> {
                // Smart-casts the source for StickerImage. It throws IllegalArgumentException if
                // an Artwork presentation ever comes with a null source.
                requireNotNull(source)
                // The width is fixed at 132 dp and the height comes from the sticker's stated
                // dimensions. A load failure flips the row to the fallback, and delivery records
                // what loaded, which can change the note below.
                StickerImage(
                    source = source,
                    contentDescription = "Sticker: ${sticker.body}",
                    animate = presentation.animate,
                    modifier = Modifier
                        .width(132.dp)
                        .aspectRatio(StickerSizing.aspectRatio(sticker.width, sticker.height)),
                    onFailure = { loadFailed = true },
                    onDelivered = { artwork = it },
                )
                // A note on how the animation shows up; the presentation's own note wins.
                val note = presentation.note
                    ?: AnimationOutcome.noteFor(sticker.mimeType, presentation.animate, artwork)
                // Artwork is null until delivery, so the note computed from it can appear or
                // change once the image has loaded.
                note?.let {
                    // The note goes on a backdrop pill under the artwork.
                    Text(
                        text = it,
                        modifier = Modifier.backdropPill(backdropColor),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = pikoMonoTextStyle,
                    )
                }
            }
            is StickerPresentation.Fallback -> StickerFallbackCard(
                sticker = sticker,
                reason = presentation.reason,
                onRetry = { loadFailed = false },
            )
        }
        // Send state or time, on a pill over the backdrop.
        val meta = marker(event.sendState) ?: asLocalTime(event.timestampMillis)
        // Marker gives the send state's text while unsent. For Sent it gives null, and the local
        // time is shown instead.
        Text(
            text = meta,
            modifier = Modifier.backdropPill(backdropColor),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = pikoMonoTextStyle,
        )
    }
}

/**
 * A sticker that could not be shown: its name, the reason beside it in smaller type, and a
 * retry when loading failed.
 */
@Composable
private fun StickerFallbackCard(
    sticker: MessageContent.Sticker,
    reason: String,
    onRetry: () -> Unit,
) {
    // The same 132 dp width as the artwork, so a failed sticker takes up the same width.
    Column(
        modifier = Modifier
            .width(132.dp)
            .clip(MaterialTheme.shapes.medium)
            .background(MaterialTheme.colorScheme.surfaceVariant)
            .padding(10.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Limited to two lines and ellipsized so a long name cannot stretch the card.
        Text(
            text = sticker.body.ifBlank { "Sticker" },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The reason is shown in full, without a line limit.
        Text(
            text = reason,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        // The retry appears only for the load-failure text set in StickerRow. Other fallback
        // reasons get no button.
        if (reason == "Der Sticker konnte nicht geladen werden") {
            // onRetry clears loadFailed, so the next composition goes back through
            // StickerPresentation.of and the artwork branch.
            TextButton(onClick = onRetry) { Text("nochmal laden") }
        }
    }
}

/**
 * The bubble for every content type except stickers and live locations. MessageBody draws the
 * content, and a meta row holds the edited label and the send state or time.
 */
@Composable
@Suppress("LongParameterList")
private fun MessageBubble(
    event: TimelineEvent,
    onActions: (TimelineEvent) -> Unit,
    onRetryReply: (EventRef) -> Unit,
    onImageOpened: (MessageContent.Image) -> Unit,
    veil: MediaVeil,
    onMediaRevealed: (String) -> Unit,
    onVideoOpened: (MessageContent.Video) -> Unit,
    onFileSaved: (MessageContent.FileAttachment) -> Unit,
    onLocationOpened: (MessageContent.Location) -> Unit,
    pollVotesWanted: Map<String, List<String>>,
    richBodies: Map<String, RichText>,
    onPollVote: (EventRef, String) -> Unit,
    onPollEnd: (EventRef) -> Unit,
    voice: VoicePlaybackState,
    onToggleVoice: (String, MediaRef) -> Unit,
    onVoiceSpeed: (VoiceSpeed) -> Unit,
    onSeekVoice: (String, MediaRef, Float) -> Unit,
) {
    // Own messages use the primary colours; others use the tertiary container colours.
    val mine = event.isOwn
    val background = if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiaryContainer
    val foreground = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onTertiaryContainer
    // The small tail corner sits on the sender's side.
    val shape = bubbleShape(mine)
    // fillMaxWidth(0.80f) makes the bubble 80 percent of the row width. Clip comes before
    // background and clickable so the fill and ripple take the bubble shape. Padding comes last,
    // so the padded area is part of the tap target.
    Column(
        modifier = Modifier
            .fillMaxWidth(0.80f)
            .clip(shape)
            .background(background)
            .clickable { onActions(event) }
            .padding(horizontal = 11.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A reply names what it answers above the text, as a quoted excerpt the bubble dims.
        event.replyTo?.let { reply -> ReplyQuote(reply, foreground) { onRetryReply(event.ref) } }
        // Poll votes are looked up by the ref's string value, and a missing entry passes null. The
        // rich body is looked up only when htmlOf returns a key, otherwise it is null. Vote and
        // end are bound to this event's ref here, so MessageBody only passes the choice.
        MessageBody(
            content = event.content, color = foreground,
            onImageOpened = onImageOpened, veil = veil,
            onMediaRevealed = onMediaRevealed, onVideoOpened = onVideoOpened,
            onFileSaved = onFileSaved, onLocationOpened = onLocationOpened,
            pollWanted = pollVotesWanted[event.ref.value],
            isOwn = mine, isRemote = event.ref is EventRef.Remote,
            onPollVote = { choice -> onPollVote(event.ref, choice) },
            onPollEnd = { onPollEnd(event.ref) },
            messageKey = event.ref.value, voice = voice,
            onToggleVoice = onToggleVoice, onVoiceSpeed = onVoiceSpeed, onSeekVoice = onSeekVoice,
            rich = RichBodies.htmlOf(event.content)?.let(richBodies::get),
        )
        // The meta row hugs the end of the block instead of occupying its own row.
        Row(
            modifier = Modifier.align(Alignment.End),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Sits before the time, in the same dimmed foreground colour.
            if (event.isEdited) {
                // The 0.6 alpha dims the meta text against the bubble colour.
                Text(text = "bearbeitet", color = foreground.copy(alpha = 0.6f), style = pikoMonoTextStyle)
            }
            // The same meta rule as stickers: state text while unsent, otherwise HH:mm local time.
            val meta = marker(event.sendState) ?: asLocalTime(event.timestampMillis)
            // The same dimmed style as the edited label, so the two read as one meta line.
            Text(text = meta, color = foreground.copy(alpha = 0.6f), style = pikoMonoTextStyle)
        }
    }
}

/**
 * Draws a live location in bubble colours and shape through LiveLocationCard. The card's contents
 * come from the context, not straight from the event.
 */
@Composable
@Suppress("LongParameterList")
private fun LiveLocationRow(
    event: TimelineEvent,
    location: MessageContent.LiveLocation,
    context: LiveLocationContext,
    onActions: (TimelineEvent) -> Unit,
    onOpen: (GeoPoint, String) -> Unit,
    onStop: () -> Unit,
) {
    // The same own/other colour choice as MessageBubble, so live locations match text bubbles.
    val mine = event.isOwn
    val background = if (mine) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiaryContainer
    val foreground = if (mine) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onTertiaryContainer
    // The card model is resolved from the shared live-location context for this event and
    // location.
    val model = context.itemFor(event, location)
    // Open and stop go straight through. Tapping the card's surface opens the message actions, and
    // the footer repeats the bubble's meta line.
    LiveLocationCard(
        item = model,
        container = background,
        color = foreground,
        onOpen = onOpen,
        onStop = onStop,
        modifier = Modifier
            .fillMaxWidth(0.80f)
            .clip(bubbleShape(mine))
            .clickable { onActions(event) },
        footer = {
            val meta = marker(event.sendState) ?: asLocalTime(event.timestampMillis)
            Text(text = meta, color = foreground.copy(alpha = 0.6f), style = pikoMonoTextStyle)
        },
    )
}

/** The smaller bottom corner on the sender's side reads as the bubble's tail. */
private fun bubbleShape(own: Boolean): RoundedCornerShape = RoundedCornerShape(
    topStart = 16.dp,
    topEnd = 16.dp,
    bottomEnd = if (own) 6.dp else 16.dp,
    bottomStart = if (own) 16.dp else 6.dp,
)

/** A quoted excerpt of the message being replied to; tapping it retries a failed load. */
@Composable
private fun ReplyQuote(preview: ReplyPreview, color: Color, onRetry: () -> Unit) {
    // Only the Failed reply state makes the quote tappable and shows the hint.
    val failed = preview.state == ReplyState.Failed
    // Without a failure, a plain Modifier adds no click handling, so taps fall through to the
    // bubble's action handler.
    val retryModifier = if (failed) {
        // The click label names the action for accessibility services.
        Modifier.clickable(onClickLabel = REPLY_RETRY_LABEL, onClick = onRetry)
    } else {
        Modifier
    }
    // The clickable is appended after the bottom padding, so the 5 dp gap under the quote is not
    // part of the tap target.
    Column(
        modifier = Modifier
            .padding(bottom = 5.dp)
            .then(retryModifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Limited to two lines and ellipsized so a long excerpt cannot stretch the bubble.
        Text(
            text = if (preview.senderName.isBlank()) preview.excerpt else "${preview.senderName} · ${preview.excerpt}",
            color = color.copy(alpha = 0.75f),
            style = MaterialTheme.typography.bodySmall,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // The hint uses the full-strength colour, so it stands out from the dimmed excerpt.
        if (failed) {
            // Saying it in copy makes it reachable with a screen reader too; the row itself is
            // the tap target.
            Text(
                text = REPLY_RETRY_HINT,
                color = color,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // A rule under the excerpt separates the quote from the message.
        HorizontalDivider(color = color.copy(alpha = 0.4f))
    }
}

/**
 * Lays out the reactions under a message; each chip toggles its own key.
 */
@Composable
private fun ReactionRow(event: TimelineEvent, onToggleReaction: (EventRef, String) -> Unit) {
    // FlowRow wraps chips onto further lines when they do not fit on one.
    FlowRow(
        modifier = Modifier.padding(top = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        // The chip order comes from MessageActions.orderedReactions, not from the map's own order.
        MessageActions.orderedReactions(event.reactions).forEach { chip ->
            ReactionChip(chip) { onToggleReaction(event.ref, chip.key) }
        }
    }
}

/**
 * One reaction key with its count. Own reactions get primary colours so the user can see which
 * ones they added.
 */
@Composable
private fun ReactionChip(summary: ReactionSummary, onClick: () -> Unit) {
    // Primary container for own reactions, surface variant for others.
    val container = if (summary.isOwn) {
        MaterialTheme.colorScheme.primaryContainer
    } else {
        MaterialTheme.colorScheme.surfaceVariant
    }
    // The text colour follows the same own/other choice as the container.
    val textColor = if (summary.isOwn) {
        MaterialTheme.colorScheme.primary
    } else {
        MaterialTheme.colorScheme.onSurfaceVariant
    }
    // The visible text is the key, a space and the count; with a count of 3 it ends in " 3". The
    // semantics description replaces that text for screen readers.
    Text(
        text = "${summary.key} ${summary.count}",
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(container)
            .clickable(onClick = onClick)
            .padding(horizontal = 7.dp, vertical = 2.dp)
            .semantics {
                // The spoken text is the key followed by MessageActions' description of who
                // reacted.
                contentDescription = "${summary.key}, ${MessageActions.reactedByLabel(summary)}"
            },
        color = textColor,
        style = MaterialTheme.typography.labelSmall,
    )
}

/**
 * Null for Sent means "show the time instead"; every caller uses the elvis operator to fall back
 * to asLocalTime.
 */
private fun marker(sendState: SendState): String? = when (sendState) {
    // A sent message shows no state text at all.
    SendState.Sent -> null
    SendState.Sending -> "wird gesendet \u2026"
    is SendState.Uploading -> "wird geladen \u2026"
    is SendState.Failed -> "nicht gesendet"
}

/**
 * Visible text under a failed quote, so screen readers find the retry in the content too.
 */
private const val REPLY_RETRY_HINT = "Tippen, um es erneut zu laden"
/**
 * Used as the click label of the failed quote, not shown on screen.
 */
private const val REPLY_RETRY_LABEL = "Zitat erneut laden"

/**
 * The 24-hour pattern gives, for example, 14:05. DateTimeFormatter is immutable, so one shared
 * instance serves every row.
 */
private val timeFormat: DateTimeFormatter = DateTimeFormatter.ofPattern("HH:mm")

/**
 * The system default zone is read on each call, so a zone change shows on the next recomposition.
 * For example, 0 ms shows as 00:00 in UTC and 01:00 in Europe/Berlin.
 */
private fun asLocalTime(millis: Long): String =
    timeFormat.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()))
