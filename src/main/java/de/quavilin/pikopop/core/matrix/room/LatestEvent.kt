package de.quavilin.pikopop.core.matrix.room

/** Summary of the latest event in a room. */
sealed interface LatestEvent {
    /**
     * Every case but None carries a senderName.
     */
    data class TextMessage(
        val senderName: String,
        val body: String,
    ) : LatestEvent

    data class Image(
        val senderName: String,
        val caption: String?,
    ) : LatestEvent

    data class File(
        val senderName: String,
    ) : LatestEvent

    data class Sticker(
        val senderName: String,
    ) : LatestEvent

    data class Video(
        val senderName: String,
    ) : LatestEvent

    data class Audio(
        val senderName: String,
    ) : LatestEvent

    data class Other(
        val senderName: String,
        val description: String,
    ) : LatestEvent

    /** Present but not currently decryptable. */
    data class Undecryptable(
        val senderName: String,
    ) : LatestEvent

    data object None : LatestEvent
}
