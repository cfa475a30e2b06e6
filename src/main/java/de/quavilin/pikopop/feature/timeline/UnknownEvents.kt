package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.ReadConfirmation
import de.quavilin.pikopop.core.matrix.model.TimelineItem

/**
 * Removes [MessageContent.Unsupported] events from a timeline, keeping grouping, day dividers,
 * the read marker and read confirmations consistent with what remains.
 */
object UnknownEvents {

    fun hiddenFrom(items: List<TimelineItem>): List<TimelineItem> {
        // Without unknown events the input list itself is returned, and every pass, including the
        // group end recompute, is skipped.
        if (items.none(::isUnknown)) return items
        return items
            .withoutUnknownMessages()
            .withoutOrphanedDividers()
            .withoutTrailingReadMarker()
            // Group ends are derived last, from the remaining items only.
            .withGroupEnds()
    }

    private fun isUnknown(item: TimelineItem): Boolean =
        item is TimelineItem.Message && item.event.content is MessageContent.Unsupported

    /**
     * Drops unknown messages. If a dropped message started a group, the next message takes
     * over the group start; its read confirmation moves back to the last sent own message.
     */
    private fun List<TimelineItem>.withoutUnknownMessages(): List<TimelineItem> {
        val out = mutableListOf<TimelineItem>()
        // Set while a dropped message started a group and no kept message has yet taken over that
        // start.
        var rangForward = false

        for (item in this) {
            if (isUnknown(item)) {
                item as TimelineItem.Message

                // A run of unknown messages keeps the pending start; a dropped one that is not a
                // group start does not clear it.
                rangForward = rangForward || item.isGroupStart

                // The confirmation only moves to messages already in out; with no eligible earlier
                // message it is dropped.
                item.readConfirmation?.let { moveConfirmationBack(out, it) }
                continue
            }

            if (item !is TimelineItem.Message) {
                // A day divider ends any pending group start; other items leave it pending.
                if (item is TimelineItem.DayDivider) rangForward = false
                out.add(item)
                continue
            }

            // The pending start is used up by the first kept message either way; it only changes a
            // message that was not already a group start.
            val leftAlone = !rangForward || item.isGroupStart
            rangForward = false
            out.add(if (leftAlone) item else startingItsGroup(item))
        }

        return out
    }

    private fun startingItsGroup(message: TimelineItem.Message) = message.copy(
        isGroupStart = true,
        // Messages from others show their sender at the start of a group.
        showSender = !message.event.isOwn,
    )

    /** Joins [confirmation] into the read confirmation of the last sent own message in [out]. */
    private fun moveConfirmationBack(out: MutableList<TimelineItem>, confirmation: ReadConfirmation) {
        // Only own messages with a remote ref qualify; local own messages are passed over.
        val target = out.indexOfLast { it is TimelineItem.Message && it.event.isOwn && it.event.ref is EventRef.Remote }
        if (target < 0) return

        val host = out[target] as TimelineItem.Message
        out[target] = host.copy(readConfirmation = host.readConfirmation.joinedWith(confirmation))
    }

    private fun ReadConfirmation?.joinedWith(moved: ReadConfirmation): ReadConfirmation {
        if (this == null) return moved
        // A reader in both keeps the host's entry, because distinctBy keeps the first occurrence.
        // The result is sorted by display name.
        return ReadConfirmation(
            readers = (readers + moved.readers)
                .distinctBy { it.userId }
                .sortedBy { it.displayName },
        )
    }

    /** Drops day dividers that are no longer followed by any message of their day. */
    private fun List<TimelineItem>.withoutOrphanedDividers(): List<TimelineItem> {
        val out = ArrayDeque<TimelineItem>(size)
        var dayHasContent = false

        // Walking backwards tells each divider whether a message follows it before the next
        // divider. Example: [Divider A, Divider B, Message] keeps only Divider B.
        for (item in asReversed()) {
            when (item) {
                is TimelineItem.Message -> {
                    out.addFirst(item)
                    dayHasContent = true
                }
                is TimelineItem.DayDivider -> {
                    if (dayHasContent) out.addFirst(item)
                    dayHasContent = false
                }
                else -> out.addFirst(item)
            }
        }
        return out.toList()
    }

    /** Drops the read marker when no message follows it. */
    private fun List<TimelineItem>.withoutTrailingReadMarker(): List<TimelineItem> {
        // Only the first read marker is looked at.
        val marker = indexOf(TimelineItem.ReadMarker)
        if (marker < 0) return this
        if (subList(marker + 1, size).any { it is TimelineItem.Message }) return this

        return filterIndexed { i, _ -> i != marker }
    }

    /**
     * Recomputes each message's group end: a message ends its group when the next item is not
     * a message or starts a new group.
     */
    private fun List<TimelineItem>.withGroupEnds(): List<TimelineItem> = mapIndexed { i, item ->
        if (item !is TimelineItem.Message) return@mapIndexed item
        // The last item always ends its group, as there is no next message.
        val next = getOrNull(i + 1)
        item.copy(isGroupEnd = next !is TimelineItem.Message || next.isGroupStart)
    }
}
