package de.quavilin.pikopop.core.matrix.link

/** Pure classification of platform share intents. */
object IncomingShares {
    fun of(action: String?, mimeType: String?, text: String?, uris: List<String?>): IncomingShare {
        if (action != SEND && action != SEND_MULTIPLE) {
            return IncomingShare.Nothing
        }
        // Null and blank URIs are dropped, so an empty list means no usable image.
        val imageUris = uris.filterNotNull().filter { it.isNotBlank() }
        // Lowercased so that IMAGE/PNG still matches image/, while Unsupported keeps the original
        // spelling.
        val type = mimeType?.lowercase()
        return when {
            type != null && type.startsWith("text/") -> textOr(text, mimeType)
            // An image type with no usable URI becomes Unsupported, not Nothing.
            type != null && type.startsWith("image/") -> imagesOr(imageUris, mimeType)
            // Unknown type: let the payload decide
            type == null || type == "*/*" -> guess(text, imageUris, mimeType)
            else -> IncomingShare.Unsupported(mimeType)
        }
    }

    /** Intent actions, restated as plain strings. */
    const val SEND = "android.intent.action.SEND"
    const val SEND_MULTIPLE = "android.intent.action.SEND_MULTIPLE"

    private fun guess(text: String?, uris: List<String>, mimeType: String?): IncomingShare =
        when {
            // Text wins when both text and URIs are present; URIs are not checked for an image
            // type here.
            !text.isNullOrBlank() -> IncomingShare.Text(text)
            uris.isNotEmpty() -> IncomingShare.Images(uris)
            else -> IncomingShare.Unsupported(mimeType)
        }

    private fun textOr(text: String?, mimeType: String?): IncomingShare =
        if (text.isNullOrBlank()) IncomingShare.Unsupported(mimeType) else IncomingShare.Text(text)

    private fun imagesOr(uris: List<String>, mimeType: String?): IncomingShare =
        if (uris.isEmpty()) IncomingShare.Unsupported(mimeType) else IncomingShare.Images(uris)
}
