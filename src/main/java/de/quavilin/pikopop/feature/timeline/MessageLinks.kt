package de.quavilin.pikopop.feature.timeline

/**
 * Finds web links in a message body.
 */
object MessageLinks {
    /** The links in [body], with trailing punctuation and unmatched closing brackets cut off. */
    fun detect(body: String): List<LinkSpan> = CANDIDATE.findAll(body)
        .mapNotNull { it.toLinkSpan() }
        .toList()

    /** Turns a match into a link span, or null if no host is left after trimming. */
    private fun MatchResult.toLinkSpan(): LinkSpan? =
        stripTrailingProse(value).takeIf(::hasHost)?.let { url ->
            LinkSpan(range.first, range.first + url.length, url.asBrowsableUrl())
        }

    /** Closing brackets mapped to their opening counterparts. */
    private val BRACKET_PAIRS = mapOf(')' to '(', ']' to '[', '}' to '{')

    /** Drops trailing punctuation and closing brackets that have more closers than openers. */
    private fun stripTrailingProse(url: String): String {
        var end = url.length
        while (end > 0) {
            val last = url[end - 1]
            val opener = BRACKET_PAIRS[last]
            // For a match ending in "))." with one "(", the "." goes first. Then one ")" goes,
            // because closers outnumber openers, and the balanced pair stays.
            val strip = last in TRAILING_PUNCTUATION || (
                opener != null &&
                    url.substring(0, end).count { it == last } > url.substring(0, end).count {
                        it == opener
                    }
                )
            if (!strip) break
            end--
        }
        return url.substring(0, end)
    }

    /** Whether a letter or digit follows the scheme or "www." prefix. */
    private fun hasHost(url: String): Boolean {
        val rest = when {
            url.startsWith(WWW, ignoreCase = true) -> url.substring(WWW.length)
            else -> url.substringAfter(SCHEME_SEPARATOR, missingDelimiterValue = "")
        }
        return rest.firstOrNull()?.isLetterOrDigit() == true
    }

    /** Prefixes bare "www." addresses with https. */
    private fun String.asBrowsableUrl(): String =
        if (startsWith(WWW, ignoreCase = true)) "https://$this" else this

    private const val WWW = "www."

    private const val SCHEME_SEPARATOR = "://"

    private const val TRAILING_PUNCTUATION = ".,;:!?"

    /**
     * The lookbehind stops a match from starting inside a word, an e-mail address or a path.
     */
    private val CANDIDATE = Regex("""(?<![\w@./-])(?:https?://|www\.)[^\s<>"']+""", RegexOption.IGNORE_CASE)
}
