package de.quavilin.pikopop.core.matrix.sticker

import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.StickerPack

/**
 * Pure recents/favorites rules.
 */
object StickerShortcutRules {

    /** Move [key] to the front (or insert), de-duplicated, bounded to [cap]. */
    fun withUse(recents: List<String>, key: String, cap: Int = StickerShortcuts.RECENTS_CAP): List<String> =
        (listOf(key) + recents.filterNot { it == key }).take(cap)

    /** Toggle membership of [key]. */
    fun toggled(favorites: List<String>, key: String): List<String> =
        if (key in favorites) favorites.filterNot { it == key } else favorites + key

    /** Resolves saved keys against the known packs, dropping stickers that no longer exist. */
    fun resolve(keys: List<String>, packs: List<StickerPack>): List<Sticker> {
        // associateBy keeps the last sticker for a repeated key, so a key in two packs resolves to
        // the later pack's sticker.
        val byKey = packs.flatMap { it.stickers }.associateBy { it.key }
        // Result order follows the saved keys, not the packs.
        return keys.mapNotNull { byKey[it] }
    }
}
