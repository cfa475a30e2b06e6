package de.quavilin.pikopop.core.matrix.model

/**
 * A structural change to one of the user's own image packs.
 */
sealed interface PackEdit {
    data class AddImage(val image: PackImageDraft) : PackEdit
    /**
     * Identifies the image to remove only by its shortcode.
     */
    data class RemoveImage(val shortcode: String) : PackEdit
    /**
     * displayName is nullable, so a rename may carry no name at all.
     */
    data class Rename(val displayName: String?) : PackEdit
    /** Adds [images] to the pack, with an optional [displayName]. */
    data class MergeImages(
        val images: List<PackImageDraft>,
        val displayName: String? = null,
    ) : PackEdit
    /** Removes every image from the pack. */
    data object RemoveAllImages : PackEdit
}
