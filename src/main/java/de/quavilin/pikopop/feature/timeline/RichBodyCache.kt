package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.TimelineItem

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.withContext

/**
 * Parses the timeline's html bodies on [context], and keeps the parses for the bodies still in
 * the current snapshot.
 *
 * The table is rebuilt on every snapshot rather than extended: a body that left the snapshot is
 * dropped, and is parsed again if it comes back.
 */
class RichBodyCache(private val context: CoroutineContext) {
    /**
     * Keyed by the html itself. A null value marks a body whose parse gave nothing, which differs
     * from an absent key.
     */
    private var parsed: Map<String, RichText?> = emptyMap()

    suspend fun bodiesFor(items: List<TimelineItem>): Map<String, RichText> {
        // A parse that yields nothing is stored as null, so it is never re-parsed either.
        val wanted =
            items.asSequence()
                .mapNotNull { (it as? TimelineItem.Message)?.event?.content?.let(RichBodies::htmlOf) }
                .toSet()

        // One pass on context for everything new; nothing at all when no body is new.
        val fresh = wanted.filterNot(parsed::containsKey).takeIf { it.isNotEmpty() }
        // Identical bodies share one key, so each distinct new body is parsed once per pass.
        val computed: Map<String, RichText?> = fresh?.let { withContext(context) { it.associateWith(RichText::parse) } } ?: emptyMap()

        // Rebuild rather than extend, so bodies that left the snapshot are dropped.
        parsed = wanted.associateWith { parsed[it] ?: computed[it] }
        // Bodies that parsed to null are left out, so callers only see usable parses.
        return parsed.mapNotNull { (html, doc) -> doc?.let { html to it } }.toMap()
    }
}
