package de.quavilin.pikopop.core.media

/** An entry that was rejected, and why. */
data class ArchiveRejection(
    val name: String,
    val reason: ArchiveRejectionReason,
)
