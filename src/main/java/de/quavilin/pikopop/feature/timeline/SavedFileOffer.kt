package de.quavilin.pikopop.feature.timeline

/**
 * Eine bereits gespeicherte Datei, die sich öffnen lässt: ihre URI und ihr MIME-Typ.
 */
data class SavedFileOffer(val uri: String, val mimeType: String)
