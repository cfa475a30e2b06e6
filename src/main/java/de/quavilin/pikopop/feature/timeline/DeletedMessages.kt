package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.ReadConfirmation
import de.quavilin.pikopop.core.matrix.model.TimelineItem

/**
 * Collapses deleted messages in the timeline.
 *
 * Consecutive deleted messages become one [TimelineItem.Deletions] line, and the messages next
 * to such a line have their groups broken there.
 */
object DeletedMessages {

    fun collapsed(items: List<TimelineItem>): List<TimelineItem> {
        if (items.none { it.isDeleted }) return items
        return withGroupsBrokenAtTheLine(withRunsCollapsed(items))
    }

    private val TimelineItem.isDeleted: Boolean
        get() = this is TimelineItem.Message && event.content is MessageContent.Redacted

    /**
     * One line where deleted messages stand side by side.
     *
     * Only neighbours collapse into one; the line carries the joined read confirmation of its run.
     */
    private fun withRunsCollapsed(items: List<TimelineItem>): List<TimelineItem> {
        val result = mutableListOf<TimelineItem>()
        val run = mutableListOf<TimelineItem.Message>()

        fun closeRun() {
            if (run.isEmpty()) return
            val confirmation = run.joinedConfirmation()
            result += TimelineItem.Deletions(run.map { it.event }, confirmation)
            run.clear()
        }

        for (item in items) {
            if (item.isDeleted) run += item as TimelineItem.Message else {
                closeRun()
                result += item
            }
        }
        closeRun()
        return result
    }

    /**
     * Everyone who confirmed reading any message of the run, once each and sorted by display
     * name; null when nobody did.
     */
    private fun List<TimelineItem.Message>.joinedConfirmation(): ReadConfirmation? =
        mapNotNull { it.readConfirmation }
            .flatMap { it.readers }
            .distinctBy { it.userId }
            .sortedBy { it.displayName }
            .takeIf { it.isNotEmpty() }
            ?.let(::ReadConfirmation)

    /**
     * Groups stop at a deletion line: a message right below the line starts its group, one right
     * above it ends its group, and a message of someone else right below the line shows its
     * sender again.
     */
    private fun withGroupsBrokenAtTheLine(items: List<TimelineItem>): List<TimelineItem> =
        items.mapIndexed { index, item ->
            if (item !is TimelineItem.Message) {
                item
            } else {
                val flooredAbove = items.getOrNull(index - 1) is TimelineItem.Deletions
                val flooredBelow = items.getOrNull(index + 1) is TimelineItem.Deletions
                item.copy(
                    showSender = item.showSender || flooredAbove && !item.event.isOwn,
                    isGroupStart = item.isGroupStart || flooredAbove,
                    isGroupEnd = item.isGroupEnd || flooredBelow,
                )
            }
        }
}
