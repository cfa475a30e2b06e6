package de.quavilin.pikopop.feature.timeline

/**
 * Forwards the composer's draft to the room as a typing notice, paced by the presenter's
 * typing throttle.
 *
 * @param value The composer's current draft text.
 */
internal suspend fun TimelinePresenter.updateTyping(value: String) {
    // A blank draft counts as stopped typing, so clearing the composer ends the notice.
    if (value.isBlank()) {
        // The stop notice goes out only when the throttle reports it is due; with no timeline,
        // nothing is sent.
        if (typingThrottle.onStopped()) {
            timeline?.setTyping(false)
        }
    } else if (typingThrottle.onTyping(nowMillis())) {
        // Non-blank drafts notify only when the throttle allows, so each keystroke doesn't reach
        // the room.
        timeline?.setTyping(true)
    }
}
