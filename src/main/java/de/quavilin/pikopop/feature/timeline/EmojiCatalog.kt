package de.quavilin.pikopop.feature.timeline

/** Der lokale Emoji-Katalog für den Picker. */
object EmojiCatalog {
    /** Die gruppierten Kategorien des Pickers. */
    val categories: List<EmojiCategory> = EmojiCatalogData.categories

    /** Alle Emoji flach. */
    val all: List<Emoji> = categories.flatMap { it.emojis }

    /**
     * A blank query returns nothing; results keep catalog order, and an emoji listed in two
     * categories appears twice.
     */
    fun search(query: String): List<Emoji> = all.matching(query)

    /**
     * Die Kategorien nur mit den Emoji, für die [hasGlyph] zutrifft; leere
     * Kategorien entfallen. Bleibt keine übrig, kommen alle Kategorien zurück.
     */
    fun renderable(hasGlyph: (String) -> Boolean): List<EmojiCategory> =
        categories
            .map { category -> category.copy(emojis = category.emojis.filter { hasGlyph(it.glyph) }) }
            .filter { it.emojis.isNotEmpty() }
            .ifEmpty { categories }
}
