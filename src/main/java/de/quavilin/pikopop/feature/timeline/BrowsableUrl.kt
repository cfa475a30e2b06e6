package de.quavilin.pikopop.feature.timeline

/**
 * An address that is allowed to be opened.
 *
 * An inline value over the string; [of] only lets http(s) and mailto URLs through.
 */
@JvmInline
value class BrowsableUrl private constructor(val url: String) {
    companion object {
        val SCHEMES = setOf("http", "https", "mailto")

        fun of(href: String): BrowsableUrl? {
            val url = href.trim()
            val scheme = url.substringBefore(':', "").lowercase()
            return url.takeIf { scheme in SCHEMES }?.let(::BrowsableUrl)
        }
    }
}
