package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.TimelineItem

/** Stabile Zeilen‑Schlüssel: wartende Nachrichten zuerst, der Kopf des Zeitstrahls zuletzt. */
class TimelineRowKeys(
    pending: List<PendingItem>,
    private val shown: List<TimelineItem>,
) : AbstractList<String>() {
    // Wartende Nachrichten in umgekehrter Reihenfolge.
    private val queued = pending.asReversed()

    /**
     * The extra 1 is the "kopf" row, so size is at least 1 even when both lists are empty.
     */
    override val size: Int get() = queued.size + shown.size + 1

    override fun get(index: Int): String = when {
        index < queued.size -> "wartend-${queued[index].id}"
        // Shown is read back to front: with 2 queued and 3 shown, index 2 gives shown[2] and index
        // 4 gives shown[0].
        index < queued.size + shown.size -> shown[shown.lastIndex - (index - queued.size)].key
        index == size - 1 -> "kopf"
        else -> throw IndexOutOfBoundsException("$index of $size")
    }
}
