package de.quavilin.pikopop

import java.io.File

/** Wipes by deleting a directory and everything in it. */
class DirectoryWiper(private val directory: File) : LocalDataWiper {
    override suspend fun wipe() {
        // Deletes the directory itself as well as everything inside it.
        directory.deleteRecursively()
    }
}
