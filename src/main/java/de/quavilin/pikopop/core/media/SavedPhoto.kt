package de.quavilin.pikopop.core.media

/**
 * A photo to save to the gallery, as its bytes.
 */
class SavedPhoto(
    override val fileName: String,
    override val mimeType: String,
    val bytes: ByteArray,
    /**
     * The room, as a gallery album name. A room's photos then file together. `null` leaves the photo
     * loose in Piko Pop.
     */
    val roomAlbum: String? = null,
) : SavedMedia {
    override val savedNote: String = "Das Bild ist gespeichert"

    override val notSavedNote: String = "Das Bild konnte nicht gespeichert werden"
}
