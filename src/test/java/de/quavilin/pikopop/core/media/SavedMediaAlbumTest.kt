/*
 * Checks how SavedMediaAlbum.picturesFolder turns a room name into an album path under
 * Pictures/Piko Pop.
 */
package de.quavilin.pikopop.core.media

import org.junit.Assert.assertEquals
import org.junit.Test

class SavedMediaAlbumTest {

    @Test
    fun roomNamesBecomeSafeAlbumFolders() {
        assertEquals("Pictures/Piko Pop/Familie", SavedMediaAlbum.picturesFolder("Familie"))
        // "/" and ".." each become one "-". A name of only "..", or no name, falls back to the
        // base folder.
        assertEquals("Pictures/Piko Pop/Urlaub-2024-Rom", SavedMediaAlbum.picturesFolder("Urlaub/2024..Rom"))
        assertEquals("Pictures/Piko Pop", SavedMediaAlbum.picturesFolder(".."))
        assertEquals("Pictures/Piko Pop", SavedMediaAlbum.picturesFolder(null))
    }
}
