package de.quavilin.pikopop.feature.timeline

/** Die kuratierten Emoji-Kategorien. */
object EmojiCatalogData {
    /**
     * This order decides which category EmojiPicker.visible falls back to and the order of flat
     * search results.
     */
    val categories: List<EmojiCategory> =
        listOf(
            EmojiCategory("smileys", "Smileys", smileys()),
            EmojiCategory("menschen", "Menschen", menschen()),
            EmojiCategory("tiere", "Tiere & Natur", tiere()),
            EmojiCategory("essen", "Essen & Trinken", essen()),
            EmojiCategory("reisen", "Reisen & Orte", reisen()),
            EmojiCategory("aktivitaeten", "Aktivitäten", aktivitaeten()),
            EmojiCategory("objekte", "Objekte", objekte()),
            EmojiCategory("symbole", "Symbole", symbole()),
            EmojiCategory("flaggen", "Flaggen", flaggen()),
        )
}
