package de.quavilin.pikopop.core.media

/**
 * What reading an archive produced: the importable entries, the rejected ones,
 * and their total size.
 */
data class ArchiveReading(
    val entries: List<ArchiveEntry>,
    val rejected: List<ArchiveRejection>,
    /** What the pack added up to. */
    val totalBytes: Long,
)
