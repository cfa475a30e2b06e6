package de.quavilin.pikopop.core.media

/**
 * Carries a GIF's outcome out of its loader: the breach of the last recorded
 * still verdict, or null when the verdict let it play.
 */
class AnimationRefusal {
    /**
     * Volatile so a read on another thread sees the latest recorded breach.
     */
    @Volatile
    var breach: BudgetBreach? = null
        private set

    fun record(verdict: AnimationVerdict) {
        // A Play verdict clears any breach an earlier Still recorded.
        breach = (verdict as? AnimationVerdict.Still)?.breach
    }
}
