package de.quavilin.pikopop.feature.timeline

/**
 * Ein Emoji des Pickers. [glyph] ist das Zeichen, [name] der Begriff,
 * [keywords] die Suchwörter.
 */
data class Emoji(
    val glyph: String,
    val name: String,
    val keywords: String,
)
