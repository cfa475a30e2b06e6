package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.ReactionSummary
import de.quavilin.pikopop.core.matrix.model.ReplyPreview
import de.quavilin.pikopop.core.matrix.model.TimelineEvent

import org.gallarel.rustcomponents.sdk.EventOrTransactionId
import org.gallarel.rustcomponents.sdk.EventTimelineItem
import org.gallarel.rustcomponents.sdk.InReplyToDetails
import org.gallarel.rustcomponents.sdk.MsgLikeKind
import org.gallarel.rustcomponents.sdk.Reaction
import org.gallarel.rustcomponents.sdk.Receipt
import org.gallarel.rustcomponents.sdk.TimelineItemContent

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
internal class TimelineEventMapper(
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
            id = item.eventOrTransactionId.toRef(),
            sender = item.sender,
            senderDisplayName = senderName,
            senderAvatarUrl = item.senderProfile.avatarUrlOrNull(),
            isMine = item.isOwn,
            timestampMs = item.timestamp.toLong(),
            content = item.content.toMessageContent(item.eventTypeRaw, ownUserId),
            sendState = item.localSendState.toSendState(),
            reactions = item.reactions.map { it.toSummary() },
            replyTo = msgLike?.content?.inReplyTo?.toPreview(item.eventOrTransactionId),
            isEdited = msgLike?.content?.kind?.isEdited() == true,
            canReply = item.canBeRepliedTo && msgLike?.content?.kind is MsgLikeKind.Message,
            canEdit = item.isEditable,
            canDelete = item.isOwn && item.isRemote,
            readReceipts = item.readReceipts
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
        toReplyPreview(event(), eventId()) {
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
