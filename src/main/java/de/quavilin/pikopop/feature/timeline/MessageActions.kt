package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.ReactionSummary
import de.quavilin.pikopop.core.matrix.model.SendState
import de.quavilin.pikopop.core.matrix.model.TimelineEvent

/** Works out which actions the message sheet offers for an event. */
object MessageActions {
    /** The quick reactions shown at the top of the sheet. */
    val QUICK_REACTIONS = listOf(
        "\u2764\uFE0F", // ❤️
        "\uD83D\uDC4D", // 👍
        "\uD83D\uDE02", // 😂
        "\uD83D\uDE2E", // 😮
        "\uD83D\uDE22", // 😢
        "\uD83D\uDE4F", // 🙏
        "\uD83C\uDF89", // 🎉
        "\u2728", // ✨
        "\uD83C\uDF53", // 🍓
        "\uD83D\uDC30", // 🐰
    )

    /** The actions for [event]: failed sends can only be retried or discarded, unsent ones get
     *  nothing, undecryptable ones only an explanation. Sticker actions need [hasStickers]. */
    fun forEvent(event: TimelineEvent, hasStickers: Boolean = false): List<MessageAction> {
        // This check must come before the Sent check: a failed send is not Sent and would
        // otherwise get no actions at all.
        if (event.sendState is SendState.Failed) return listOf(MessageAction.RETRY, MessageAction.DISCARD)
        // Any send state other than Sent or Failed gets no actions, not even a reaction.
        if (event.sendState !is SendState.Sent) return emptyList()
        // Undecryptable content is checked before isActionable, which would otherwise return an
        // empty list for it.
        if (event.content is MessageContent.Undecryptable) return listOf(MessageAction.WHY_UNREADABLE)
        if (!event.content.isActionable) return emptyList()
        return buildList {
            if (event.canBeRepliedTo) add(MessageAction.REPLY)
            if (copyableText(event.content) != null) add(MessageAction.COPY)
            // A live location only needs a last location here; whether that location has a point
            // is not checked.
            if (openableLocation(event.content) != null || openableLiveLocation(event.content) != null
            ) add(MessageAction.OPEN_IN_MAPS)
            if (savablePhoto(event.content) != null || savableVideo(event.content) != null) add(MessageAction.SAVE)
            // Content has only one type, so this line and the one above never both add SAVE.
            if (savableFile(event.content) != null) add(MessageAction.SAVE)
            if (adoptableSticker(event.content) != null) add(MessageAction.ADOPT_STICKER)
            // Both the event must allow editing and the content must be text, a notice or an
            // emote.
            if (event.isEditable && event.content.isEditable) add(MessageAction.EDIT)
            if (event.canBeRedacted) add(MessageAction.DELETE)
            // Every sent, actionable event can be reacted to, whatever its content.
            add(MessageAction.REACT)
            // A sticker reply needs the same permission as a plain reply.
            if (hasStickers && event.canBeRepliedTo) add(MessageAction.STICKER_REPLY)
            if (hasStickers) add(MessageAction.STICKER_REACT)
        }
    }

    /** Whether the event can be replied to. */
    fun repliable(event: TimelineEvent): Boolean = MessageAction.REPLY in forEvent(event)

    /** The trimmed text that can be copied from [content], or null if there is none. */
    fun copyableText(content: MessageContent): String? {
        // Locations give their coordinates as text, so they can be copied too. Stickers and other
        // types give nothing.
        val raw = when (content) {
            is MessageContent.Text -> content.body
            is MessageContent.Notice -> content.body
            is MessageContent.Emote -> content.body
            is MessageContent.Image -> content.caption
            is MessageContent.Video -> content.caption
            is MessageContent.VoiceMessage -> content.caption
            is MessageContent.AudioFile -> content.caption
            is MessageContent.FileAttachment -> content.caption
            is MessageContent.Location -> content.point?.let { LocationItem.coordinates(it) }
            is MessageContent.LiveLocation -> content.lastLocation?.point?.let {
                LocationItem.coordinates(it)
            }
            else -> return null
        }
        // A blank body or caption counts as nothing to copy, so COPY is left out for it.
        return raw?.trim()?.ifBlank { null }
    }

    /** The image if it has a source to save from. */
    fun savablePhoto(content: MessageContent): MessageContent.Image? =
        (content as? MessageContent.Image)?.takeIf { it.source != null }

    /** The video if it has a source to save from. */
    fun savableVideo(content: MessageContent): MessageContent.Video? =
        (content as? MessageContent.Video)?.takeIf { it.source != null }

    /** The file attachment if it has a source to save from. */
    fun savableFile(content: MessageContent): MessageContent.FileAttachment? =
        (content as? MessageContent.FileAttachment)?.takeIf { it.source != null }

    /** The location if it has a point to open in maps. */
    fun openableLocation(content: MessageContent): MessageContent.Location? =
        (content as? MessageContent.Location)?.takeIf { it.point != null }

    /** The live location if it has a last position to open in maps. */
    fun openableLiveLocation(content: MessageContent): MessageContent.LiveLocation? =
        (content as? MessageContent.LiveLocation)?.takeIf { it.lastLocation != null }

    /** The sticker if it has a source and can be adopted. */
    fun adoptableSticker(content: MessageContent): MessageContent.Sticker? =
        (content as? MessageContent.Sticker)?.takeIf { it.source != null }

    /** Reactions in a stable order, sorted by key. */
    fun orderedReactions(reactions: List<ReactionSummary>): List<ReactionSummary> =
        reactions.sortedBy { it.key }

    /** The names of those who reacted, or "Niemand" when there are none. */
    fun reactedByLabel(reaction: ReactionSummary): String =
        if (reaction.senderNames.isEmpty()) "Niemand" else reaction.senderNames.joinToString(", ")
}

/** Whether the content is a message that actions can apply to. */
private val MessageContent.isActionable: Boolean
    get() = when (this) {
        is MessageContent.Undecryptable, MessageContent.Redacted, is MessageContent.StateChange -> false
        else -> true
    }

/** Only text, notices and emotes can be edited. */
private val MessageContent.isEditable: Boolean
    get() = this is MessageContent.Text || this is MessageContent.Notice || this is MessageContent.Emote
