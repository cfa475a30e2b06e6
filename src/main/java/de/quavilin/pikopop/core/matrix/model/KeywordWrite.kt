package de.quavilin.pikopop.core.matrix.model

/** Outcome of adding or removing a keyword rule: [Done], or [Refused] with the [Refused.reason] to show. */
sealed interface KeywordWrite {
    data object Done : KeywordWrite
    data class Refused(val reason: String) : KeywordWrite
}
