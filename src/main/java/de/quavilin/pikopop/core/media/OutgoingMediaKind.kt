package de.quavilin.pikopop.core.media

/** The shapes a file can leave the app as, each with the mime to fall back on. */
enum class OutgoingMediaKind(val defaultMimeType: String) {
    /**
     * These defaults apply only when the declared type is blank or has no slash.
     */
    Image("image/jpeg"),
    Video("video/mp4"),
    Document("application/octet-stream"),
}
