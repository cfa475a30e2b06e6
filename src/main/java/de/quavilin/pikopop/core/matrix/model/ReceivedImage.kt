package de.quavilin.pikopop.core.matrix.model

/**
 * A received [MessageContent.Image] together with the room's member count at the time it was read.
 */
public data class ReceivedImage public constructor(
    public val image: MessageContent.Image,
    public val memberCount: Int,
)
