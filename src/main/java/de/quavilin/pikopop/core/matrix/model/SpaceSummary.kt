package de.quavilin.pikopop.core.matrix.model

/**
 * Lightweight summary of a space.
 */
data class SpaceSummary(
    val roomId: String,
    val name: String,
    val icon: String?,
    /** Direct child rooms of this space. */
    val childRoomIds: List<String>,
    /** Direct child subspaces of this space. */
    val childSpaceIds: List<String>,
)
