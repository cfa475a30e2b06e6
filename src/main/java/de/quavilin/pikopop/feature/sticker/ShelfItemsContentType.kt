package de.quavilin.pikopop.feature.sticker

/** Maps an index in [items] to the lazy-list content type of the item at that index. */
class ShelfItemsContentType(
    private val contentType: (ShelfItem) -> Any,
    private val items: List<ShelfItem>,
) : (Int) -> Any {
    /**
     * Items sharing a content type can reuse each other's compositions.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
