package de.quavilin.pikopop.navigation

/**
 * The app's top-level destinations, each with its route and label.
 */
internal enum class TopLevelDestination(val route: String, val label: String) {
    /**
     * The route is kept apart from the label, so display text can change without changing routes.
     */
    CHATS("chats", "Chats"),
    STICKER("sticker", "Sticker"),
    DU("du", "Du"),
}
