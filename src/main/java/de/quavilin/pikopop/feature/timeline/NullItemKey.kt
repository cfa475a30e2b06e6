package de.quavilin.pikopop.feature.timeline

/** Item key that leaves every item without a key. */
internal object NullItemKey : (Any?) -> Nothing? {
    /**
     * Every item, whatever its value, gets null as its key.
     */
    override fun invoke(item: Any?): Nothing? = null
}
