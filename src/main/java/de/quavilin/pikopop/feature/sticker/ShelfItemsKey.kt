package de.quavilin.pikopop.feature.sticker

/** Maps an index in [items] to the lazy-list key of the item at that index. */
class ShelfItemsKey(private val key: (ShelfItem) -> Any, private val items: List<ShelfItem>) :
    (Int) -> Any {
    /**
     * An index outside items throws. Lazy lists reject duplicate keys, so each item needs its own.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
