package de.quavilin.pikopop.feature.rooms

/**
 * Warum die Raumliste leer ist.
 */
sealed interface RoomListPlaceholder {

    /** Der erste Sync läuft noch. */
    data object FirstSync : RoomListPlaceholder

    /** Keine Verbindung. */
    data object Offline : RoomListPlaceholder

    /** Es gibt keine Räume. */
    data object NoRooms : RoomListPlaceholder

    /** Alles ist gelesen. */
    data object EverythingRead : RoomListPlaceholder

    /** Die Suche hat nichts gefunden. */
    data class NothingFound(val query: String) : RoomListPlaceholder

    /** Der aktive Space ist leer. */
    data class EmptySpace(val spaceName: String) : RoomListPlaceholder
}
