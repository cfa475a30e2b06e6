/*
 * Fixed German user-facing messages. The first four explain why a sticker cannot be shown or
 * loaded, and the last three explain why its animation was skipped.
 */
package de.quavilin.pikopop.core.media

object StickerTexts {
    const val NO_MEDIA = "Zu diesem Sticker fehlt das Bild"
    const val UNSUPPORTED_TYPE = "Dieser Bildtyp kann nicht angezeigt werden"
    const val TOO_LARGE = "Der Sticker ist zu gro\u00df, um ihn anzuzeigen"
    const val LOAD_FAILED = "Der Sticker konnte nicht geladen werden"

    /**
     * StickerPresentation.of uses this when an animatable sticker exceeds ANIMATION_BUDGET_BYTES.
     */
    const val ANIMATION_TOO_LARGE = "Animation \u00fcbersprungen \u2014 zu gro\u00df"

    const val ANIMATION_TOO_MANY_FRAMES = "Animation \u00fcbersprungen \u2014 zu viele Einzelbilder"

    const val ANIMATION_TOO_MANY_PIXELS = "Animation \u00fcbersprungen \u2014 zu viele Bildpunkte"
}
