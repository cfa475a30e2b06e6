package de.quavilin.pikopop.feature.timeline

/**
 * Picked by MediaGalleryUiState.placeholder; a null there means the grid itself is shown.
 */
sealed interface MediaGalleryPlaceholder {
    /** Media are still being looked for. */
    data object Loading : MediaGalleryPlaceholder

    /** The start of the chat was reached and the window holds no media at all. */
    data object Empty : MediaGalleryPlaceholder

    /** Opening the gallery failed, so no media at all could be shown. */
    data class Failed(val reason: String) : MediaGalleryPlaceholder
}
