package de.quavilin.pikopop.core.matrix.model

/**
 * Provider-agnostic Matrix media reference.
 *
 * @property mxcUri The `mxc://` URI of the media.
 * @property sourceJson JSON string describing the media source.
 */
data class MediaRef(
    val mxcUri: String,
    val sourceJson: String,
)
