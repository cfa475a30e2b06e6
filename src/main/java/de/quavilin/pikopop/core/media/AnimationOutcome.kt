package de.quavilin.pikopop.core.media

object AnimationOutcome {
    /** The note for an animation request that did not play: which cap stopped a sticker
     * declared animatable. Anything else yields null. */
    fun noteFor(mimeType: String?, animationRequested: Boolean, delivered: DeliveredArtwork?): String? {
        if (!animationRequested || !StickerPresentation.declaresAnimatable(mimeType)) return null
        // Only a Still delivery carrying a breach gets a note. Play and a breach-free Still yield
        // null.
        return when ((delivered as? DeliveredArtwork.Still)?.breach) {
            BudgetBreach.Bytes -> "Animation übersprungen — zu groß"
            BudgetBreach.Pixels -> "Animation übersprungen — zu viele Bildpunkte"
            BudgetBreach.Frames -> "Animation übersprungen — zu viele Einzelbilder"
            null -> null
        }
    }
}
