package de.quavilin.pikopop.core.matrix.room

/**
 * Index-based updates to an entry list. Out-of-range indices are clamped, appended or ignored
 * instead of throwing.
 */
object EntryUpdates {
    fun <T> insert(entries: MutableList<T>, index: Int, value: T) {
        // A negative index inserts at the front; an index past the end appends.
        entries.add(index.coerceIn(0, entries.size), value)
    }

    // An index outside the list appends the value instead of dropping it.
    fun <T> replace(entries: MutableList<T>, index: Int, value: T) {
        if (index in entries.indices) entries[index] = value else entries.add(value)
    }

    fun <T> removeAt(entries: MutableList<T>, index: Int) {
        if (index in entries.indices) entries.removeAt(index)
    }

    fun <T> truncate(entries: MutableList<T>, length: Int) {
        // A negative length empties the list; a length at or beyond the size leaves it unchanged.
        val target = length.coerceIn(0, entries.size)
        if (target < entries.size) entries.subList(target, entries.size).clear()
    }
}
