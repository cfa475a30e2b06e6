package de.quavilin.pikopop.core.matrix.model

/**
 * A reply, as the timeline renders it: the original's sender and an excerpt, with a [ReplyState]
 * telling whether the excerpt is resolved yet.
 */
public data class ReplyPreview public constructor(
    public val eventId: String,
    public val senderName: String,
    public val excerpt: String,
    public val state: ReplyState,
) {
    /** Whether the timeline has something to show: [ReplyState.Ready] carries an excerpt. */
    public val available: Boolean get() = state == ReplyState.Ready
}
