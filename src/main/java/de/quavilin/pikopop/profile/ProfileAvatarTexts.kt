package de.quavilin.pikopop.profile

import de.quavilin.pikopop.core.media.AvatarImage
import de.quavilin.pikopop.core.media.MediaSizing

/**
 * UI copy for avatar selection on the profile screen.
 */
internal object ProfileAvatarTexts {
    /**
     * ADD is shown when the profile has no avatar and CHANGE when it has one; see
     * ProfileUiState.avatarDescription.
     */
    const val ADD: String = "Profilbild wählen"
    const val CHANGE: String = "Profilbild ändern"
    const val REMOVE: String = "Entfernen"
    const val PREVIEW: String = "Vorschau des neuen Profilbilds"
    const val CANCEL: String = "Abbrechen"
    const val CONFIRM: String = "Übernehmen"
    const val DIALOG_TITLE: String = "Profilbild übernehmen?"
    const val UPLOADING: String = "Profilbild wird hochgeladen …"
    /**
     * This is the last fallback for the avatar name, used when there is no profile label and no
     * signed-in user id.
     */
    const val NO_SESSION_NAME: String = "Du"
    const val NOT_PREPARED: String = "Dieses Bild konnte nicht vorbereitet werden"

    /**
     * Short description of the image's edge length and file size.
     */
    fun sizeLabel(image: AvatarImage): String =
        "${image.edge} × ${image.edge} px · ${MediaSizing.readableSize(image.sizeBytes)}"
}
