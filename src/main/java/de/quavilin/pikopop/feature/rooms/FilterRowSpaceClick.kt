package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.SpaceSummary

/**
 * onClick for a space chip: selects the chip's space by its room id.
 */
internal class FilterRowSpaceClick(
    private val onSpaceSelected: (String) -> Unit,
    private val space: SpaceSummary,
) : () -> Unit {
    /**
     * Passes only the room id; the space's name and icon are not forwarded.
     */
    override fun invoke() = onSpaceSelected(space.roomId)
}
