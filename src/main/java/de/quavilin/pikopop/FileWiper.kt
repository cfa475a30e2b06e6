package de.quavilin.pikopop

import java.io.File

/** Wipes by deleting a single file. */
class FileWiper(private val file: File) : LocalDataWiper {
    override suspend fun wipe() {
        // The Boolean result of delete() is dropped, so a missing file passes silently.
        file.delete()
    }
}
