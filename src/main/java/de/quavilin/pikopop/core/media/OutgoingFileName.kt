package de.quavilin.pikopop.core.media

/**
 * The display name of an outgoing file — the name a picker gives it,
 * or a generated one when it gives none.
 */
object OutgoingFileName {

    /** Path separators and the characters that file systems (FAT, SD cards) refuse in a name. */
    private val reservedCharacters = setOf('/', '\\', ':', '*', '?', '"', '<', '>', '|')

    /**
     * [displayName] as the user should see it, or `datei.<ext>` when
     * the picker named nothing. Both come back path-free and length
     * capped.
     */
    fun of(displayName: String?, mimeType: String): String =
        cleaned(displayName) ?: "datei.${OutgoingMediaNaming.extensionFor(mimeType)}"

    /**
     * [raw] reduced to a bare file name: no directory part (pickers
     * sometimes hand over paths), no control characters, no path
     * separators left anywhere, length capped.
     */
    fun cleaned(raw: String?): String? {
        val withoutPath = raw?.substringAfterLast('/')?.substringAfterLast('\\') ?: return null
        val printable = withoutPath.filterNot(Char::isISOControl)
        val sanitised = printable
            .map { character -> if (character in reservedCharacters) '_' else character }
            .joinToString(separator = "")
            .trim()
        if (sanitised.isEmpty()) return null
        return shortened(sanitised)
    }

    /** The extension worth keeping, or null — no dot, an odd-looking one, or an empty one keeps nothing. */
    fun extensionOf(name: String): String? {
        val extension = name.substringAfterLast('.', missingDelimiterValue = "")
        return extension.takeIf { it.isNotEmpty() && it.length <= 10 && it.all(Char::isLetterOrDigit) }
    }

    private fun shortened(value: String): String {
        if (value.length <= MAX_LENGTH) return value
        val extension = extensionOf(value)?.let { ".$it" }.orEmpty()
        val head = value.substring(0, MAX_LENGTH - extension.length).trimEnd()
        return head + extension
    }

    const val MAX_LENGTH = 120
}
