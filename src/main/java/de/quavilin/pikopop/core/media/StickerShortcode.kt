/*
 * Cleans a typed sticker shortcode and reports its first problem as a message, or null when it can
 * be used.
 */
package de.quavilin.pikopop.core.media

object StickerShortcode {
    const val EMPTY = "Gib dem Sticker ein K\u00fcrzel"
    const val TAKEN = "Dieses K\u00fcrzel ist im Pack schon belegt"

    /**
     * For example, " :big cat: " becomes "big-cat": outer spaces and colons go, and each inner
     * whitespace run becomes one dash.
     */
    fun sanitized(input: String): String = input.trim().trim(':').trim().replace(Regex("\\s+"), "-")

    fun problem(
        input: String,
        taken: Set<String>,
    ): String? {
        val shortcode = sanitized(input)
        return when {
            shortcode.isEmpty() -> EMPTY
            // The check compares the sanitized form exactly, including case.
            shortcode in taken -> TAKEN
            else -> null
        }
    }
}
