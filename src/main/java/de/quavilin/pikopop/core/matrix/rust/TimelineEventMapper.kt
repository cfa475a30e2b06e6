package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.ReactionSummary
import de.quavilin.pikopop.core.matrix.model.ReplyPreview
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import org.matrix.rustcomponents.sdk.EventOrTransactionId
import org.matrix.rustcomponents.sdk.EventTimelineItem
import org.matrix.rustcomponents.sdk.InReplyToDetails
import org.matrix.rustcomponents.sdk.MsgLikeKind
import org.matrix.rustcomponents.sdk.Reaction
import org.matrix.rustcomponents.sdk.Receipt
import org.matrix.rustcomponents.sdk.TimelineItemContent
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.ReadReceipt
import de.quavilin.pikopop.core.matrix.model.ReplyState
import de.quavilin.pikopop.core.matrix.model.SendState
import de.quavilin.pikopop.core.matrix.room.LiveLocationBeacon
import de.quavilin.pikopop.core.matrix.room.LiveLocationContentMapping
import de.quavilin.pikopop.core.matrix.room.LocationContentMapping
import de.quavilin.pikopop.core.matrix.room.PollContentMapping
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber
import de.quavilin.pikopop.core.matrix.room.VoiceContentMapping
import org.matrix.rustcomponents.sdk.EmbeddedEventDetails
import org.matrix.rustcomponents.sdk.EventSendState
import org.matrix.rustcomponents.sdk.FormattedBody
import org.matrix.rustcomponents.sdk.ImageInfo
import org.matrix.rustcomponents.sdk.MediaSource
import org.matrix.rustcomponents.sdk.MessageFormat
import org.matrix.rustcomponents.sdk.MessageType
import org.matrix.rustcomponents.sdk.PollKind
import org.matrix.rustcomponents.sdk.ProfileDetails
import org.matrix.rustcomponents.sdk.VideoInfo

/**
 * Maps an SDK [EventTimelineItem] to the domain [TimelineEvent].
 *
 * Composes the pure mappers ([toRef], [toMessageContent], [toSendState], [toReplyPreview],
 * [toSummary]) and fills the view-state bits (ownership, own/remote, edited, send state,
 * reactions/receipts with resolved display names).
 *
 * @param ownUserId current user id; message content, reactions *by you* and read receipts need it.
 * @param displayNames shared, mutable user id → display name cache. New member names resolve
 *   directly from the event's sender profile; reaction/receipt names resolve from this,
 *   falling back to a local-part.
 * @param onReplyUnavailable called with the replying event's id when its replied-to event is unavailable.
 */
class TimelineEventMapper(
    private val ownUserId: String,
    private val displayNames: MutableMap<String, String> = mutableMapOf(),
    private val onReplyUnavailable: (String) -> Unit = {},
) {

    fun toEvent(item: EventTimelineItem): TimelineEvent {
        // Caches the sender's name as a side effect, overwriting any older entry. Because this
        // runs before reactions and receipts are mapped below, nameOf already sees this sender's
        // current name.
        val senderName = item.senderProfile.displayNameOr(item.sender).also { displayNames[item.sender] = it }
        // Only MsgLike content carries reply, edit and kind details. For any other content,
        // replyTo is null and isEdited and canReply are false.
        val msgLike = item.content as? TimelineItemContent.MsgLike
        // canDelete stays false for an own item that is not remote yet, such as an unsent local
        // echo. Receipts without a timestamp keep their user with a null value instead of being
        // dropped.
        return TimelineEvent(
            ref = item.eventOrTransactionId.toRef(),
            senderId = item.sender,
            senderName = senderName,
            senderAvatarUrl = item.senderProfile.avatarUrlOrNull(),
            isOwn = item.isOwn,
            timestampMillis = item.timestamp.toLong(),
            content = item.content.toMessageContent(item.eventTypeRaw, ownUserId),
            sendState = item.localSendState.toSendState(),
            reactions = item.reactions.map { it.toSummary() },
            replyTo = msgLike?.content?.inReplyTo?.toPreview(item.eventOrTransactionId),
            isEdited = msgLike?.content?.kind?.isEdited == true,
            canBeRepliedTo = item.canBeRepliedTo && msgLike?.content?.kind is MsgLikeKind.Message,
            isEditable = item.isEditable,
            canBeRedacted = item.isOwn && item.isRemote,
            readBy = item.readReceipts
                .mapValues<String, Receipt, Long?> { it.value.timestamp?.toLong() }
                .readReceiptsOf(ownUserId, ::nameOf),
        )
    }

    /** Best-known display name for a user id, for rendering read receipts etc. */
    fun nameOf(userId: String): String = displayNames[userId] ?: userId.localPart()

    /**
     * Maps the SDK-resolved replied-to details to a [ReplyPreview]. If the replied-to event is
     * unavailable, the replying event's id is reported via [onReplyUnavailable]. A not-yet-sent
     * item has no event id, hence nothing is reported.
     */
    private fun InReplyToDetails.toPreview(replying: EventOrTransactionId) =
        event().toReplyPreview(eventId()) {
            if (replying is EventOrTransactionId.EventId) onReplyUnavailable(replying.eventId)
        }

    private fun Reaction.toSummary(): ReactionSummary {
        // This local list shadows the senders property. The names list is built from it in the
        // same order, so both lists index alike.
        val senders = senders.map { it.senderId }
        return ReactionSummary(key, senders, senders.map(::nameOf), ownUserId in senders)
    }

    companion object {
        /** Placeholder while the replied-to message is being loaded. */
        const val REPLY_LOADING = "Die ursprüngliche Nachricht wird geladen …"

        /** Placeholder when the replied-to message could not be loaded. */
        const val REPLY_UNAVAILABLE = "Die ursprüngliche Nachricht konnte nicht geladen werden"
    }
}

/**
 * Shown for a recoverable send failure, which is also the only case marked retryable in
 * toSendState.
 */
private const val SEND_PENDING = "Wird gesendet, sobald die Verbindung zurück ist"
/**
 * Shown for a non-recoverable send failure, where retryable is false.
 */
private const val SEND_REJECTED = "Konnte nicht gesendet werden"

/**
 * Maps a message-like Rust-SDK event kind to Core domain content. Mapping is lenient: an
 * unrecognized message-like kind becomes a named placeholder instead of breaking the timeline.
 */
private fun msgLikeKindToContent(
    kind: MsgLikeKind,
    eventTypeRaw: String?,
    ownUserId: String?,
): MessageContent = when (kind) {
    is MsgLikeKind.Message -> kind.content.msgType.toMessageContent(
        kind.content.body,
        eventTypeRaw,
    )
    is MsgLikeKind.Sticker -> MessageContent.Sticker(
        body = kind.body,
        source = kind.source.toRef(),
        width = kind.info.widthOrNull(),
        height = kind.info.heightOrNull(),
        mimeType = kind.info.mimetype,
        sizeBytes = kind.info.sizeOrNull(),
    )
    is MsgLikeKind.UnableToDecrypt -> kind.msg.toUndecryptableContent()
    // Redacted is matched as a single object, so it carries no per-event data into the domain
    // content.
    MsgLikeKind.Redacted -> MessageContent.Redacted
    // The concrete poll mapping lives in `PollContentMapping`.
    is MsgLikeKind.Poll -> PollContentMapping.of(
        question = kind.question,
        undisclosed = kind.kind == PollKind.UNDISCLOSED,
        maxSelections = kind.maxSelections.toLong(),
        answers = kind.answers.map { it.id to it.text },
        votes = kind.votes,
        endedAtMillis = kind.endTime?.toLong(),
        ownUserId = ownUserId,
    )
    // A live-location share; the concrete mapping lives in `LiveLocationContentMapping`.
    is MsgLikeKind.LiveLocation -> LiveLocationContentMapping.of(
        live = kind.content.isLive,
        startedAtMillis = kind.content.ts.saturatedMillis(),
        durationMillis = kind.content.timeoutMs.saturatedMillis(),
        description = kind.content.description,
        beacons = kind.content.locations.map { beacon ->
            LiveLocationBeacon(beacon.geoUri, beacon.ts.saturatedMillis(), beacon.description)
        },
    )
    // Any other message-like event as a *named* placeholder, never a raw SDK payload; the label
    // comes from `TimelineEventDescriber`.
    is MsgLikeKind.Other -> MessageContent.Unsupported(
        eventType = eventTypeRaw.orEmpty(),
        description = TimelineEventDescriber.describeUnsupported(eventTypeRaw.orEmpty()),
    )
}

/**
 * Maps every room-timeline item kind to Core domain content: message-like events via
 * [msgLikeKindToContent]; a membership change, profile change, call or state event to a quiet
 * [MessageContent.StateChange]; and a failed-to-parse or otherwise unknown event to a *named*
 * [MessageContent.Unsupported] — never a raw SDK payload. `ownUserId` is only used for
 * message-like events.
 */
fun TimelineItemContent.toMessageContent(
    eventTypeRaw: String?,
    ownUserId: String? = null,
): MessageContent = when (this) {
    is TimelineItemContent.MsgLike -> msgLikeKindToContent(content.kind, eventTypeRaw, ownUserId)
    is TimelineItemContent.RoomMembership -> MessageContent.StateChange(
        TimelineEventDescriber.describeUnsupported("m.room.member"),
    )
    is TimelineItemContent.ProfileChange -> MessageContent.StateChange("Profil geändert")
    is TimelineItemContent.State -> MessageContent.StateChange(
        TimelineEventDescriber.describeUnsupported(eventTypeRaw.orEmpty()),
    )
    is TimelineItemContent.CallInvite -> MessageContent.StateChange(
        TimelineEventDescriber.describeUnsupported("m.call.invite"),
    )
    is TimelineItemContent.RtcNotification -> MessageContent.StateChange("Anruf")
    is TimelineItemContent.FailedToParseMessageLike -> MessageContent.Unsupported(
        eventType = eventType,
        description = TimelineEventDescriber.describeUnsupported(eventType),
    )
    is TimelineItemContent.FailedToParseState -> MessageContent.Unsupported(
        eventType = eventType,
        description = TimelineEventDescriber.describeUnsupported(eventType),
    )
    else -> MessageContent.Unsupported(
        eventType = eventTypeRaw.orEmpty(),
        description = TimelineEventDescriber.describeUnsupported(eventTypeRaw.orEmpty()),
    )
}

/**
 * Resolves a sent reply's quote-reply preview from the replied-to event. [onUnavailable] is
 * invoked when the event isn't available yet, so the caller can fetch it and update the reply
 * in place.
 */
fun EmbeddedEventDetails.toReplyPreview(
    eventId: String,
    onUnavailable: () -> Unit,
): ReplyPreview = when (this) {
    is EmbeddedEventDetails.Ready -> ReplyPreview(
        eventId = eventId,
        senderName = senderProfile.displayNameOr(sender),
        excerpt = TimelineEventDescriber.describe(
            content.toMessageContent(eventTypeRaw = null),
        ),
        state = ReplyState.Ready,
    )
    // Only Unavailable invokes onUnavailable. Pending yields the same loading preview without
    // asking the caller to fetch again.
    EmbeddedEventDetails.Unavailable -> {
        // The callback runs before the preview is built and is not awaited. The returned preview
        // is always Loading, whatever the callback does.
        onUnavailable()
        // The sender name stays empty until the replied-to event is available, because no profile
        // is known yet.
        ReplyPreview(eventId, "", "Die ursprüngliche Nachricht wird geladen …", ReplyState.Loading)
    }
    // No callback here, so a Pending reply never triggers a fetch of its own.
    EmbeddedEventDetails.Pending -> ReplyPreview(
        eventId,
        "",
        "Die ursprüngliche Nachricht wird geladen …",
        ReplyState.Loading,
    )
    is EmbeddedEventDetails.Error -> ReplyPreview(
        eventId,
        "",
        "Die ursprüngliche Nachricht konnte nicht geladen werden",
        ReplyState.Failed,
    )
}

/**
 * Maps a message's read-receipt map (`userId -> epochMs`) to [ReadReceipt]s, excluding the viewing
 * user's own receipt, sorted by display name; the display name comes from the supplied [nameOf].
 */
fun Map<String, Long?>.readReceiptsOf(
    ownUserId: String,
    nameOf: (String) -> String,
): List<ReadReceipt> = this
    .filterKeys { it != ownUserId }
    .map { (userId, timestampMillis) ->
        ReadReceipt(userId = userId, displayName = nameOf(userId), atMillis = timestampMillis)
    }
    .sortedBy { it.displayName }

/** Local part of a Matrix user id (`@alice:example.org` -> `alice`) as a readable fallback name. */
internal fun String.localPart(): String =
    removePrefix("@").substringBefore(':').ifBlank { this }

/**
 * Resolves a user's display name: the SDK profile's non-blank name when it is loaded, else the
 * local part of [fallback].
 */
internal fun ProfileDetails.displayNameOr(fallback: String): String =
    (this as? ProfileDetails.Ready)?.displayName?.takeUnless { it.isBlank() } ?: fallback.localPart()

/** The resolved avatar content URI, or `null` when the profile has no avatar / isn't loaded. */
internal fun ProfileDetails.avatarUrlOrNull(): String? = (this as? ProfileDetails.Ready)?.avatarUrl

/** Maps the Rust SDK's `EventOrTransactionId` to the domain [EventRef]. */
private fun EventOrTransactionId.toRef(): EventRef = when (this) {
    is EventOrTransactionId.EventId -> EventRef.Remote(eventId)
    is EventOrTransactionId.TransactionId -> EventRef.Local(transactionId)
}

/** Maps the Rust SDK's `EventSendState` to pikoPOP's [SendState]; a FAILED send surfaces a retry flag. */
internal fun EventSendState?.toSendState(): SendState = when (this) {
    // A null send state maps to Sent, not Sending. An item without a send state therefore never
    // shows a pending marker or a retry flag.
    null -> SendState.Sent
    is EventSendState.Sent -> SendState.Sent
    is EventSendState.NotSentYet -> SendState.Sending
    is EventSendState.SendingFailed -> SendState.Failed(
        reason = if (isRecoverable) SEND_PENDING else SEND_REJECTED,
        recoverable = isRecoverable,
    )
}

/** Whether the message or poll has been edited. */
internal val MsgLikeKind.isEdited: Boolean
    get() = (this as? MsgLikeKind.Message)?.content?.isEdited == true ||
        (this as? MsgLikeKind.Poll)?.hasBeenEdited == true

/** A [MediaRef] from an SDK media source: its URL plus the serialized source. */
private fun MediaSource.toRef(): MediaRef = MediaRef(mxcUri = url(), sourceJson = toJson())

// The SDK's optional unsigned width/height/size values, narrowed to the domain's Int/Long.
private fun ImageInfo.widthOrNull() = width?.toInt()
/**
 * A missing height stays null rather than becoming 0, so callers can tell an unknown dimension
 * from a zero one.
 */
private fun ImageInfo.heightOrNull() = height?.toInt()
/**
 * A missing size stays null, the same as a missing width or height.
 */
private fun ImageInfo.sizeOrNull() = size?.toLong()
/**
 * This is the same narrowing as for images, kept separate because VideoInfo and ImageInfo are
 * distinct SDK types.
 */
private fun VideoInfo.widthOrNull() = width?.toInt()
/**
 * A missing video height stays null.
 */
private fun VideoInfo.heightOrNull() = height?.toInt()
/**
 * A missing video size stays null; the Audio and File branches inline the same size?.toLong()
 * instead.
 */
private fun VideoInfo.sizeOrNull() = size?.toLong()

/**
 * Only an HTML-formatted body passes through. A null FormattedBody or any other format yields
 * null, leaving just the plain body.
 */
private fun FormattedBody?.htmlBody(): String? =
    takeIf { it?.format is MessageFormat.Html }?.body

/**
 * The body parameter is read only by the Gallery branch; the other types take their text from
 * their own content. eventTypeRaw likewise feeds only the Gallery fallback, since Other labels
 * itself by its msgtype.
 */
fun MessageType.toMessageContent(
    body: String,
    eventTypeRaw: String?,
): MessageContent = when (this) {
    is MessageType.Text -> MessageContent.Text(
        body = content.body,
        html = content.formatted.htmlBody(),
    )
    is MessageType.Notice -> MessageContent.Notice(
        body = content.body,
        html = content.formatted.htmlBody(),
    )
    is MessageType.Emote -> MessageContent.Emote(
        body = content.body,
        html = content.formatted.htmlBody(),
    )
    is MessageType.Image -> MessageContent.Image(
        caption = content.caption,
        source = content.source.toRef(),
        width = content.info?.widthOrNull(),
        height = content.info?.heightOrNull(),
        mimeType = content.info?.mimetype,
        sizeBytes = content.info?.sizeOrNull(),
        blurhash = content.info?.blurhash,
        fileName = content.filename,
        thumbnailSource = content.info?.thumbnailSource?.toRef(),
    )
    // A voice message is an audio message carrying a `voice` marker; [VoiceContentMapping] resolves
    // the concrete mapping.
    is MessageType.Audio -> VoiceContentMapping.of(
        isVoice = content.voice != null,
        fileName = content.filename,
        caption = content.caption,
        source = content.source.toRef(),
        mimeType = content.info?.mimetype,
        sizeBytes = content.info?.size?.toLong(),
        infoDurationMillis = content.info?.duration?.toMillis(),
        audioDurationMillis = content.audio?.duration?.toMillis(),
        waveform = content.audio?.waveform?.map { it.toInt() } ?: emptyList(),
    )
    is MessageType.File -> MessageContent.FileAttachment(
        fileName = content.filename,
        source = content.source.toRef(),
        mimeType = content.info?.mimetype,
        sizeBytes = content.info?.size?.toLong(),
        caption = content.caption,
    )
    is MessageType.Video -> MessageContent.Video(
        fileName = content.filename,
        caption = content.caption,
        source = content.source.toRef(),
        thumbnailSource = content.info?.thumbnailSource?.toRef(),
        width = content.info?.widthOrNull(),
        height = content.info?.heightOrNull(),
        mimeType = content.info?.mimetype,
        sizeBytes = content.info?.sizeOrNull(),
        durationMillis = content.info?.duration?.toMillis(),
    )
    // A location share; the concrete mapping lives in [LocationContentMapping].
    is MessageType.Location -> LocationContentMapping.of(
        geoUri = content.geoUri,
        description = content.description,
    )
    // A gallery has no mapping and renders as a named Unsupported placeholder, never a raw payload;
    // a non-blank body serves as its description.
    is MessageType.Gallery -> MessageContent.Unsupported(
        eventType = eventTypeRaw.orEmpty(),
        description = body.ifBlank {
            // Reached only when body is blank; for example, "" or "   " both fall back to the
            // describer's label.
            TimelineEventDescriber.describeUnsupported(eventTypeRaw.orEmpty())
        },
    )
    // `MessageType.Other` carries only the raw msgtype; it renders as a named Unsupported
    // placeholder whose label comes from `TimelineEventDescriber`.
    is MessageType.Other -> MessageContent.Unsupported(
        eventType = msgtype,
        description = TimelineEventDescriber.describeUnsupported(msgtype),
    )
}
