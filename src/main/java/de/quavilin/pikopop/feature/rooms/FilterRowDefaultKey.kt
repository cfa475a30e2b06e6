package de.quavilin.pikopop.feature.rooms

/**
 * Default per-item function for the filter row's space items; yields `null`
 * for every item.
 */
internal object FilterRowDefaultKey : (Any?) -> Nothing? {
    /**
     * Ignores its argument, so every item yields the same null result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
