package de.quavilin.pikopop.core.matrix.model

import java.io.File

/** Praefix fuer den Staging-Ordner einer Arbeitskopie. */
const val STAGED_FILE_DIRECTORY_PREFIX = "datei-"

/**
 * Raeumt die Arbeitskopie nach dem Senden auf: loescht die Datei unter [OutgoingFile.filePath]
 * und deren Elternordner, sofern dieser ein Staging-Ordner ist.
 */
fun OutgoingFile.releaseStagedCopy() {
    val stagedFile = File(filePath)
    stagedFile.delete()
    // Only a parent with the staging prefix is removed, and File.delete leaves it if still
    // non-empty.
    val ownDirectory = stagedFile.parentFile?.takeIf { it.name.startsWith(STAGED_FILE_DIRECTORY_PREFIX) }
    ownDirectory?.delete()
}
