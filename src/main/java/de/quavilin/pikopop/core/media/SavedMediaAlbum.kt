package de.quavilin.pikopop.core.media

/**
 * Where a saved photo or video lands. A room's photos file together, in an album named after the
 * room: `Pictures/Piko Pop/Familie/`. The room is known at the call site; this names the spot.
 */
object SavedMediaAlbum {

    /**
     * The folder under Pictures, e.g. `Pictures/Piko Pop/Familie`. With no room to name it,
     * `Pictures/Piko Pop`.
     */
    fun picturesFolder(roomAlbum: String?): String {
        val folder = roomAlbum?.let { folderName(it) }
        return if (folder == null) "Pictures/Piko Pop" else "Pictures/Piko Pop/$folder"
    }

    /**
     * The room as a folder name, or `null` when nothing sensible is left of it (an empty room name,
     * or one that cleans down to nothing). `null` files the photo loose in Piko Pop.
     */
    private fun folderName(roomName: String): String? {
        val cleaned = roomName
            .replace(UNSAFE_IN_A_FOLDER_NAME, "-")
            .replace(DOT_RUN, "-")
            .replace(DASH_RUN, "-")
            .trim(*charArrayOf(' ', '.', '-'))
            .take(MAX_ROOM_ALBUM_LENGTH)
            .trim(*charArrayOf(' ', '.', '-'))

        return cleaned.ifBlank { null }
    }
}
