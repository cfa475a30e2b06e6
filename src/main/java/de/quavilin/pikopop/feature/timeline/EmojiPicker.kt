package de.quavilin.pikopop.feature.timeline

/**
 * Welche Emoji der Picker anzeigt: ohne Abfrage die Kategorie für
 * [selectedKey] (fällt auf die erste), mit Abfrage die flachen Treffer.
 */
object EmojiPicker {
    fun visible(
        categories: List<EmojiCategory>,
        selectedKey: String,
        query: String,
    ): List<Emoji> =
        if (query.isBlank()) {
            // An unknown key falls back to the first category; an empty category list gives an
            // empty result.
            categories.firstOrNull { it.key == selectedKey }?.emojis ?: categories.firstOrNull()?.emojis.orEmpty()
        } else {
            categories.flatMap { it.emojis }.matching(query)
        }
}
