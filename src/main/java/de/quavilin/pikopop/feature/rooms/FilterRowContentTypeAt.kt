package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.SpaceSummary

/**
 * Index-based `contentType` for the filter row's space items: applies
 * [contentType] to the item at the given index.
 */
internal class FilterRowContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<SpaceSummary>,
) : (Int) -> Any? {
    /**
     * The index must be within items; contentType sees the element, never the index.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
