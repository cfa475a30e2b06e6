package de.quavilin.pikopop.core.matrix.model

/**
 * A timeline row as the UI draws it: an event, a run of deleted events, the divider of
 * one's own reading position, a day separator, or the start of the room's history.
 */
sealed interface TimelineItem {
    /** Stable key identifying the row. */
    val key: String

    data class Message(
        val event: TimelineEvent,
        /** Whether the sender's name is shown above the message. */
        val showSender: Boolean,
        /** First of a row of messages by one sender. */
        val isGroupStart: Boolean,
        /** Last of a row of messages by one sender. */
        val isGroupEnd: Boolean,
        /** Who has read this message. */
        val readConfirmation: ReadConfirmation? = null,
    ) : TimelineItem {
        /**
         * The prefix keeps keys of different row kinds apart even when they share an event ref.
         */
        override val key: String get() = "ereignis-${event.ref.value}"
    }

    /** A run of deleted messages shown as one unit. */
    data class Deletions(
        val events: List<TimelineEvent>,
        /** Who has read up to this run. */
        val readConfirmation: ReadConfirmation? = null,
    ) : TimelineItem {
        /**
         * Guards events.first() in key; an empty list throws IllegalArgumentException at
         * construction.
         */
        init {
            require(events.isNotEmpty()) { "a run of deleted messages holds at least one" }
        }

        /** Anchored by its first member. */
        override val key: String get() = "geloescht-${events.first().ref.value}"
    }

    data class DayDivider(val label: String, val epochDay: Long) : TimelineItem {
        /**
         * Keyed by epochDay alone, so a changed label keeps the same key.
         */
        override val key: String get() = "tag-$epochDay"
    }

    /** Divider marking one's own reading position. */
    data object ReadMarker : TimelineItem {
        /**
         * A singleton, so a fixed key cannot collide with itself.
         */
        override val key: String = "lesemarke"
    }

    /** The beginning of the room's history. */
    data object HistoryStart : TimelineItem {
        override val key: String = "anfang"
    }
}
