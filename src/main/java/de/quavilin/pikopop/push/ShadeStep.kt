package de.quavilin.pikopop.push

/**
 * One imperative step over the live notifications.
 */
sealed interface ShadeStep {
    /**
     * Identified by room id alone, so a room has at most one notification.
     */
    data class CancelConversation(val roomId: String) : ShadeStep
    data object CancelSummary : ShadeStep
    data class ShowConversation(val roomId: String) : ShadeStep
    data object ShowSummary : ShadeStep
}
