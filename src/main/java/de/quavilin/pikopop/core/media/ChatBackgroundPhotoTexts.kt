/*
 * German message that ChatBackgroundPhotoFactory puts into each exception it throws itself.
 */
package de.quavilin.pikopop.core.media

object ChatBackgroundPhotoTexts {
    const val UNREADABLE = "Das Foto konnte nicht als Hintergrund gelesen werden."
}
