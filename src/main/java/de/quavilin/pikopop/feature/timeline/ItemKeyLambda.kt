/*
 * Turns a per-item key function into an index-based key lookup over the list.
 */
package de.quavilin.pikopop.feature.timeline

internal class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
