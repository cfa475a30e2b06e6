package de.quavilin.pikopop.core.designsystem

/**
 * Everything the chat draws *behind* the messages, held as data.
 *
 * One for the whole app, and one per conversation layered over it.
 */
data class ChatBackground(
    val kind: ChatBackgroundKind,
    val pattern: ChatPattern,
    val swatch: ChatSwatch,
    /** The chosen photo, or null when there is none. */
    val photo: ChatPhoto?,
) {
    /**
     * What this background actually shows, which is not always what was asked
     * for: a saved choice for a photo outlives the photo.
     */
    val shown: ChatBackgroundKind
        get() = when {
            // A saved Photo choice with no photo shows nothing rather than the pattern, so
            // ChatBackdropLegibility.pillColor treats it like None and draws labels bare.
            kind == ChatBackgroundKind.Photo && photo == null -> ChatBackgroundKind.None
            else -> kind
        }

    /**
     * Plain keeps Default's pattern and swatch, so switching kind back to Pattern restores
     * Confetti rather than an empty choice.
     */
    companion object {
        /**
         * What a fresh install and every conversation that never chose
         * otherwise sees.
         */
        val Default = ChatBackground(
            kind = ChatBackgroundKind.Default,
            pattern = ChatPattern.Default,
            swatch = ChatSwatch.Default,
            photo = null,
        )

        /** What "no backdrop" resolves to — the flat surface it draws is the theme's. */
        val Plain = Default.copy(kind = ChatBackgroundKind.None)
    }
}
