package de.quavilin.pikopop.core.matrix.model

/**
 * Open file-backed media download. Must be closed once no longer needed.
 *
 * @property path Local filesystem path of the file.
 */
interface MediaFile : AutoCloseable {
    /**
     * Being AutoCloseable lets callers scope the download with Kotlin's use block.
     */
    val path: String
}
