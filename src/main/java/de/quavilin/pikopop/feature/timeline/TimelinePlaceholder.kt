package de.quavilin.pikopop.feature.timeline

/**
 * What the timeline shows in place of messages.
 */
sealed interface TimelinePlaceholder {
    /** Still fetching the messages. */
    data object Loading : TimelinePlaceholder

    /** Fetching failed, for [reason]. */
    data class Failed(val reason: String) : TimelinePlaceholder

    /** The timeline has nothing in it. */
    data object NoMessages : TimelinePlaceholder
}
