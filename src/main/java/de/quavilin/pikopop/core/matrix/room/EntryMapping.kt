package de.quavilin.pikopop.core.matrix.room

object EntryMapping {
    /**
     * Maps all entries and keeps only the survivors of [transform]. An entry whose transform throws
     * or yields null is dropped.
     */
    fun <T, R : Any> survivors(entries: List<T>, transform: (T) -> R?): List<R> =
        entries.mapNotNull { entry -> runCatching { transform(entry) }.getOrNull() }

    /**
     * A predicate that throws counts as false, so that entry is dropped rather than failing the
     * whole filter.
     */
    fun <T> matching(entries: List<T>, predicate: (T) -> Boolean): List<T> =
        entries.filter { entry -> runCatching { predicate(entry) }.getOrDefault(false) }
}
