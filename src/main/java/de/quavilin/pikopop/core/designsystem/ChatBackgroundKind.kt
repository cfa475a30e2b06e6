package de.quavilin.pikopop.core.designsystem

/** The three things the chat can draw behind itself. */
enum class ChatBackgroundKind(val label: String) {
    None("Keiner"),
    Pattern("Muster"),
    Photo("Foto");

    companion object {
        /**
         * Pattern is also what named() returns for null or an unrecognised name.
         */
        val Default: ChatBackgroundKind = Pattern

        /** Unknown names fall back rather than throw. */
        fun named(name: String?): ChatBackgroundKind =
            entries.find { it.name == name } ?: Default
    }
}
