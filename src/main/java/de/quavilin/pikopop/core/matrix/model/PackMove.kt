package de.quavilin.pikopop.core.matrix.model

/**
 * Outcome of moving a pack. `LeftBehind` names the pack that was left over and carries [reason].
 */
sealed interface PackMove {
    /**
     * The move finished with no pack left over.
     */
    data class Moved(val packId: String) : PackMove
    data class LeftBehind(val packId: String, val leftOverPackId: String, val reason: String) : PackMove
}
