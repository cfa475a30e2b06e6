package de.quavilin.pikopop.core.matrix.model

/**
 * [write] belongs to [packId] and should only be applied there.
 */
data class PackPlacement(
    /** Destination pack. */
    val packId: String,
    /** Precomputed write for the destination pack. */
    val write: PackWrite,
)
