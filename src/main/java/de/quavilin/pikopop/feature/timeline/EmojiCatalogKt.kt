@file:JvmName("EmojiCatalogKt")

package de.quavilin.pikopop.feature.timeline

/**
 * Filtert nach Name (ohne Beachtung der Großschreibung) ODER Suchwort.
 * Leere Abfrage → keine Treffer.
 */
fun List<Emoji>.matching(query: String): List<Emoji> {
    val q = query.trim().lowercase()
    if (q.isEmpty()) return emptyList()
    // q is lowercased, so keywords match only where stored in lowercase.
    return filter { it.name.contains(q, ignoreCase = true) || it.keywords.contains(q) }
}
