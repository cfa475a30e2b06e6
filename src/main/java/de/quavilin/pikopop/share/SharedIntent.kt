package de.quavilin.pikopop.share

/**
 * The part of an incoming share Intent the app actually reads, without the
 * [android.content.Intent] that delivered it. URIs are carried as strings.
 */
data class SharedIntent(
    /** `SEND` or `SEND_MULTIPLE`. */
    val action: String?,
    /** The MIME type of the shared content, when the sender declared one. */
    val mimeType: String?,
    /** The text portion, when the sender attached one. */
    val text: String?,
    /** The attached streams. Empty for a text-only share. */
    val uris: List<String?>,
)
