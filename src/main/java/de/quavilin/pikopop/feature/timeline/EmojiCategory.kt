package de.quavilin.pikopop.feature.timeline

/** Eine gruppierte Kategorie des Pickers. */
data class EmojiCategory(
    val key: String,
    val label: String,
    val emojis: List<Emoji>,
)
