package de.quavilin.pikopop.core.matrix.model

/** State of a file upload: [Uploading] while it runs, [Failed] with [Failed.reason] when it broke off. */
sealed interface UploadState {
    data object Uploading : UploadState
    data class Failed(val reason: String) : UploadState
}
