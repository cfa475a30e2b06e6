package de.quavilin.pikopop.core.designsystem

/** The marks a calm backdrop is filled with. */
enum class ChatPattern(val label: String) {
    /**
     * named() matches on these constant names, not the labels, so renaming or removing an entry
     * sends old names to Confetti.
     */
    Dots("Punkte"),
    Grid("Karos"),
    Stripes("Streifen"),
    Waves("Wellen"),
    Confetti("Konfetti"),
    Bubbles("Blasen"),
    Sparkles("Funkeln");

    companion object {
        val Default: ChatPattern = Confetti

        /** Unknown names fall back rather than throw. */
        fun named(name: String?): ChatPattern =
            entries.find { it.name == name } ?: Default
    }
}
