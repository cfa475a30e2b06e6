/*
 * Adapts a per-item content-type function into an index-based lookup over a fixed item list.
 */
package de.quavilin.pikopop.feature.timeline

internal class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
