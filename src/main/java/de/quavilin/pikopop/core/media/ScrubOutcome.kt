package de.quavilin.pikopop.core.media

/**
 * What scrubbing made of a file it was handed: cleaned, or not cleaned and why not.
 */
sealed interface ScrubOutcome {

    /** The file was cleaned. */
    data object Cleaned : ScrubOutcome

    /**
     * The file was left as it was; [reason] says why.
     */
    data class Unsupported(val reason: String) : ScrubOutcome
}
