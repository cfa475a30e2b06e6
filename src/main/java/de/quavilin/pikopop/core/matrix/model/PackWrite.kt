package de.quavilin.pikopop.core.matrix.model

/**
 * A pre-serialized pack blob plus the visible outcome of serializing it. [json] is the encoded
 * blob; [added] are the newly added shortcodes, [renamed] holds `(oldShortcode, newShortcode)`
 * pairs and [skipped] the shortcodes that were not added.
 */
data class PackWrite(
    val json: String,
    val added: List<String> = emptyList(),
    val renamed: List<Pair<String, String>> = emptyList(),
    val skipped: List<String> = emptyList(),
)
