package de.quavilin.pikopop.core.matrix.model

private const val MXC_SCHEME = "mxc://"

/** An avatar URL as a [MediaRef] with a `{"url":…}` media source, or null when it isn't a plain `mxc://` URI
 *  (quotes, backslashes and whitespace are rejected so the JSON stays well-formed). */
fun avatarMediaRef(avatarUrl: String?): MediaRef? {
    // Null becomes empty and fails the scheme check; trimming first means only inner whitespace is
    // rejected below.
    val url = avatarUrl?.trim().orEmpty()
    if (!url.startsWith(MXC_SCHEME)) return null
    if (url.any { it == '"' || it == '\\' || it.isWhitespace() }) return null
    return MediaRef(url, """{"url":"$url"}""")
}
