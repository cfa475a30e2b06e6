/*
 * German user-facing messages for avatar failures, used as exception messages.
 */
package de.quavilin.pikopop.core.media

object AvatarTexts {
    const val UNREADABLE: String = "Dieses Bild konnte nicht gelesen werden"

    const val NOT_UPLOADED: String = "Das Profilbild konnte nicht hochgeladen werden"
}
