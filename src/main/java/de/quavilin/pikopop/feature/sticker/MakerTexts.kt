/*
 * Holds the sticker workshop's German labels, hints and status messages as compile-time constants,
 * so screens can read them without any setup.
 */
package de.quavilin.pikopop.feature.sticker

/** Die Texte der Werkstatt. */
object MakerTexts {
    const val TITLE = "Sticker-Werkstatt"
    const val NO_IMAGE = "Wähl ein Bild"
    const val ANOTHER_IMAGE = "Anderes Bild"
    const val TARGET_PACK = "Zu Pack hinzufügen"
    const val NEW_PACK = "Neues Pack"
    const val NEW_PACK_NAME = "Name des neuen Packs"
    const val SHORTCODE = "Kürzel"
    const val REMOVE_BACKGROUND = "Hintergrund entfernen"
    const val KEEP_ANIMATION = "Animation behalten"
    const val KEEP_ANIMATION_HINT = "Zuschnitt, Hintergrund und Rand gehen nur ohne Animation"
    const val KEYLINE = "Weißer Rand"
    const val SAVE = "Sticker speichern"
    const val SAVED = "Sticker gespeichert"
    const val WORKING = "Wird gerechnet …"

    /**
     * Unlike UPLOAD_FAILED, this message covers an upload that succeeded while adding to the pack
     * did not, and it asks the user to save again.
     */
    const val UPLOADED_BUT_NOT_ADDED = "Der Sticker ist hochgeladen, aber noch nicht im Pack — nochmal speichern"
    const val UPLOAD_FAILED = "Der Sticker konnte nicht hochgeladen werden"
}
