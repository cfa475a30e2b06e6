package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.model.SpaceSummary

/**
 * Index-based `key` for the filter row's space items: applies [key] to the
 * item at the given index.
 */
internal class FilterRowKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<SpaceSummary>,
) : (Int) -> Any {
    /**
     * An out-of-range index throws from the list lookup before key runs.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
