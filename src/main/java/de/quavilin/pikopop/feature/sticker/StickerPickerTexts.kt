/*
 * Holds the sticker dock's fixed German strings: tab labels, empty-state hints and load-failure
 * messages. It also provides noMatch, which puts the search query inside German quotation marks.
 */
package de.quavilin.pikopop.feature.sticker

/**
 * Feste Wörter des Docks.
 */
object StickerPickerTexts {
    const val ALL_HIDDEN = "Alle Sticker dieses Packs sind versteckt"
    const val FAVORITES = "Favoriten"
    const val NO_FAVORITES = "Markier einen Sticker als Favorit, dann liegt er hier"
    /**
     * The escapes are an em dash and the German opening and closing quotation marks.
     */
    const val NO_PACKS = "Noch keine Sticker-Packs \u2014 im Tab \u201eSticker\u201c liegt das Regal mit der Werkstatt"
    const val NO_RECENTS = "Zuletzt genutzte Sticker erscheinen hier"
    const val PACKS_UNREADABLE = "Der Sticker-Vorrat konnte nicht gelesen werden"
    const val PACK_UNREADABLE = "Ein Pack konnte nicht gelesen werden"
    const val RECENTS = "Zuletzt"

    /** Das Wort, wenn die Suche nichts findet. */
    fun noMatch(query: String): String = "Nichts gefunden f\u00fcr \u201e$query\u201c"
}
