package de.quavilin.pikopop.core.media

/** The chosen compression and its MIME type. */
data class ChosenEncoding(val choice: CompressChoice, val mimeType: String)
