/*
 * Asks the timeline to retry decryption with the given session IDs.
 */
package de.quavilin.pikopop.core.matrix.rust

internal suspend fun retryDecryption(sessionIds: List<String>, roomTimeline: RustRoomTimeline) {
    // An empty list throws IllegalArgumentException.
    require(sessionIds.isNotEmpty()) {
        "Für diese Nachricht ist keine Sitzung bekannt, die neu entschlüsselt werden kann"
    }
    roomTimeline.timeline.retryDecryption(sessionIds)
}
