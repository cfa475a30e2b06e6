package de.quavilin.pikopop.chatbackground

/** All German strings of the chat-background screen. */
internal object ChatBackgroundTexts {
    const val TITLE = "Chat-Hintergrund"

    const val ROOM_SUBTITLE = "Nur für diesen Chat"

    const val ROOM_SOURCE = "Dieser Chat zeigt"

    /** Hint about the scope of a room's own background and the sign-out cleanup. */
    const val ROOM_HINT = "Der eigene Hintergrund gilt nur für diesen Chat und bleibt auf diesem Gerät. Beim Abmelden wird er gelöscht."

    /**
     * Also quoted inside FOLLOWS_DEFAULT.
     */
    const val OWN = "Eigener Hintergrund"

    /**
     * The quoted label repeats OWN word for word, German quotation marks included, so any change
     * to OWN must be copied here too.
     */
    const val FOLLOWS_DEFAULT = "Dieser Chat zeigt den Hintergrund aus Erscheinungsbild. Wähle „Eigener Hintergrund“, um ihn nur hier zu ändern."

    const val KIND = "Hintergrund"
    const val PATTERN = "Muster"
    const val COLOUR = "Farbe"
    const val PHOTO = "Foto"

    /** Main hint on the scope and the sign-out cleanup. */
    const val HINT = "Der Hintergrund gilt für alle Chats ohne eigenen Hintergrund und bleibt auf diesem Gerät. Beim Abmelden wird er gelöscht."

    /** The live preview inside the screen. */
    const val PREVIEW_INCOMING = "Hallo! Wie gefällt dir der neue Hintergrund?"
    const val PREVIEW_OWN = "Richtig gut, alles gut lesbar 🎉"
    const val PREVIEW_SENDER = "Piko"
    const val PREVIEW_DAY = "Heute"
    const val PREVIEW_READ = "Gelesen"

    const val USE_DEFAULT = "Standard verwenden"

    const val PICK_PHOTO = "Foto aus der Galerie wählen"
    const val REPLACE_PHOTO = "Anderes Foto wählen"
    /**
     * Ends in a single ellipsis character, not three dots.
     */
    const val PREPARING = "Foto wird vorbereitet …"

    const val BRIGHTNESS = "Helligkeit"
    const val BLUR = "Unschärfe"
    const val DARKER = "Dunkler"
    const val BRIGHTER = "Heller"
    const val SHARP = "Scharf"
    const val SOFT = "Weich"

    const val ACKNOWLEDGE = "Alles klar"
}
