package de.quavilin.pikopop.feature.timeline

/**
 * Compile-time constants are inlined where they are used, so changed values reach callers only
 * after they recompile.
 */
const val TITLE_UNKNOWN = "Chat"

const val ENCRYPTED_LABEL = "verschlüsselt"

const val UNENCRYPTED_LABEL = "unverschlüsselt"

/** Das Rufnamensstück einer Benutzer-Kennung — ohne `@` und ohne `:server`. */
internal fun String.localPart(): String =
    removePrefix("@").substringBefore(':').ifBlank { this }
