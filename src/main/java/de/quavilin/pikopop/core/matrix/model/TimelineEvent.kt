package de.quavilin.pikopop.core.matrix.model

/**
 * An event as the timeline shows it: its [MessageContent] plus sender, delivery state,
 * reactions and read receipts.
 */
data class TimelineEvent(
    val ref: EventRef,
    val senderId: String,
    val senderName: String,
    val senderAvatarUrl: String?,
    val isOwn: Boolean,
    val timestampMillis: Long,
    val content: MessageContent,
    val sendState: SendState = SendState.Sent,
    val reactions: List<ReactionSummary> = emptyList(),
    val replyTo: ReplyPreview? = null,
    /** Whether the event has been edited. */
    val isEdited: Boolean = false,
    /** Whether a reply to this event may be started. */
    val canBeRepliedTo: Boolean = true,
    /** Whether this event may be edited. */
    val isEditable: Boolean = false,
    /** Whether this event may be redacted. */
    val canBeRedacted: Boolean = false,
    /** Read receipts of the users who have read up to this event. */
    val readBy: List<ReadReceipt> = emptyList(),
)
