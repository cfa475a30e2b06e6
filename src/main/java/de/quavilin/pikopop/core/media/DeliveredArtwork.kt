package de.quavilin.pikopop.core.media

/** What kind of artwork was delivered. */
sealed interface DeliveredArtwork {

    /** A still image was delivered; [breach] is the budget breach, or null when there was none. */
    data class Still(val breach: BudgetBreach?) : DeliveredArtwork

    /** An animated image was delivered. */
    data object Animated : DeliveredArtwork
}
