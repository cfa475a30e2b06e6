package de.quavilin.pikopop.core.matrix.link

/** What arrives via the Android share sheet. */
sealed interface IncomingShare {
    /** Text from another app. */
    data class Text(val text: String) : IncomingShare

    /** One or more images. */
    data class Images(val uris: List<String>) : IncomingShare

    /** Content that cannot be sent. */
    data class Unsupported(val mimeType: String?) : IncomingShare {
        /**
         * Same text for every type; mimeType is not shown to the user.
         */
        val message: String get() = "Das kann Piko Pop nicht senden"
    }

    /** Nothing usable was shared. */
    data object Nothing : IncomingShare
}
