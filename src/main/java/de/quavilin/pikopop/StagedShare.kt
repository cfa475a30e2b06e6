package de.quavilin.pikopop

import de.quavilin.pikopop.core.matrix.link.IncomingShare

// A share staged for the room with [roomId].
data class StagedShare(
    val roomId: String,
    val share: IncomingShare,
)
