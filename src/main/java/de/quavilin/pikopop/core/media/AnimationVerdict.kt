package de.quavilin.pikopop.core.media

/**
 * The outcome of measuring a GIF before letting it move.
 */
sealed interface AnimationVerdict {
    data object Play : AnimationVerdict

    /**
     * breach may be null: a still verdict need not name a breach.
     */
    data class Still(val breach: BudgetBreach?) : AnimationVerdict
}
