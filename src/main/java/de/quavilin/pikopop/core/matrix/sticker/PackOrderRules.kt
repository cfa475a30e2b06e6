package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.model.StickerPack

object PackOrderRules {

    /** Installed order first, unlisted packs last in arrival order. */
    fun sort(packs: List<StickerPack>, order: List<String>): List<StickerPack> {
        // A duplicate id in order ranks at its last position, because associate keeps the last
        // entry.
        val rank = order.withIndex().associate { it.value to it.index }
        // Ties, including every unlisted pack at Int.MAX_VALUE, fall back to arrival index: order
        // [b] on packs [a, b, c] gives [b, a, c].
        return packs.withIndex()
            .sortedWith(compareBy({ rank[it.value.id] ?: Int.MAX_VALUE }, { it.index }))
            .map { it.value }
    }

    /** The order to store after moving one pack by [delta] places; out-of-range moves change nothing. */
    fun moved(order: List<String>, installedIds: List<String>, packId: String, delta: Int): List<String> {
        // Drops stored ids no longer installed and appends new ones once each: order [c, x] with
        // installed [a, c] gives [c, a].
        val current = (order.filter { it in installedIds } + installedIds).distinct().toMutableList()
        val from = current.indexOf(packId)
        val to = from + delta
        // An unknown pack or a move past either end still returns the cleaned-up list, not the
        // stored one.
        if (from < 0 || to !in current.indices) return current
        // A swap, so with a delta above one the packs in between keep their places.
        current[from] = current[to]
        current[to] = packId
        return current
    }

    /** Copies of the packs without the hidden stickers. */
    fun visible(packs: List<StickerPack>, hidden: Set<String>): List<StickerPack> =
        packs.map { pack -> pack.copy(stickers = pack.stickers.filter { it.key !in hidden }) }

    fun hiddenCount(pack: StickerPack, hidden: Set<String>): Int =
        pack.stickers.count { it.key in hidden }

    fun toggledHidden(hidden: Set<String>, key: String): Set<String> =
        if (key in hidden) hidden - key else hidden + key
}
