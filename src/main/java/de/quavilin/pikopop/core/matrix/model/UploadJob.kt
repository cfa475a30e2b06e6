package de.quavilin.pikopop.core.matrix.model

/** A pending file upload and its state. */
data class UploadJob(
    val id: String,
    val fileName: String,
    val state: UploadState,
) {
    /**
     * Derived from state on every read, never stored separately.
     */
    val isFailed: Boolean get() = state is UploadState.Failed
}
