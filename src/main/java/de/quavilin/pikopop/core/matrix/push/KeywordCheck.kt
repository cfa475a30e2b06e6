package de.quavilin.pikopop.core.matrix.push

/**
 * Result of checking a keyword before it is saved.
 */
sealed interface KeywordCheck {
    /** May pass: the trimmed keyword and its rule ID. */
    data class Allowed(val keyword: String, val ruleId: String) : KeywordCheck

    /** The reason shown to the user. */
    data class Refused(val reason: String) : KeywordCheck
}
