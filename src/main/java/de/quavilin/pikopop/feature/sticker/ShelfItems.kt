package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.media.StickerPresentation

/**
 * Bildet den [StickerShelfUiState] auf die flache Zeilenliste des Regals ab.
 */
object ShelfItems {

    fun of(
        state: StickerShelfUiState,
        columns: Int,
    ): List<ShelfItem> = buildList {
        // Laufender Blüh-Ordinal über alle Packs hinweg.
        var ordinal = 0

        // Discovery sections below get their heading even when they have no entries.
        if (state.installed.isNotEmpty()) add(ShelfItem.Heading("Deine Packs"))
        state.installed.forEach { entry ->
            packOf(this, columns, ordinal, entry, installed = true) { ordinal = it }
        }
        state.unreadablePacks.forEach { pack ->
            add(ShelfItem.Note("$pack — Der Sticker-Vorrat konnte nicht gelesen werden"))
        }

        state.discoveries.forEach { section ->
            add(ShelfItem.Heading(section.title, section.entries.firstOrNull()?.roomId))
            section.entries.forEach { entry ->
                packOf(this, columns, ordinal, entry, installed = false) { ordinal = it }
            }
        }
        state.unreadableRooms.forEach { room ->
            add(ShelfItem.Note("$room — Der Sticker-Vorrat konnte nicht gelesen werden"))
        }

        if (state.discoveriesLoading) add(ShelfItem.Searching)
    }

    /**
     * Ein Pack als Zeilen: Kopf, seine Bildzeilen, dann „Mehr" (wenn etwas
     * ausgespart wurde) und der Fuß. Entdeckte Packs zeigen nur
     * [DISCOVERY_PREVIEW_ROWS] Bildzeilen.
     *
     * Der Blüh-Ordinal zählt ausschließlich die blühenden Stellen.
     */
    private inline fun packOf(
        out: MutableList<ShelfItem>,
        columns: Int,
        startOrdinal: Int,
        entry: ShelfEntry,
        installed: Boolean,
        packDone: (Int) -> Unit,
    ) {
        out.add(ShelfItem.PackHead(entry = entry, installed = installed))
        var ordinal = startOrdinal
        // chunked needs columns of at least 1, otherwise it throws. For example, 7 stickers at 3
        // columns give rows of 3, 3 and 1, and a discovered pack keeps only the first row.
        val rows = entry.stickers.chunked(columns).let { if (installed) it else it.take(DISCOVERY_PREVIEW_ROWS) }
        // Only animating stickers advance the ordinal. Starting at 5, a row of animated, still,
        // animated gets [5, null, 6], and the next row starts at 7.
        rows.forEachIndexed { index, row ->
            out.add(
                ShelfItem.StickerRow(
                    packId = entry.packId,
                    index = index,
                    stickers = row,
                    firstOrdinal = ordinal,
                    ordinals = row.map { if (mayAnimate(it)) ordinal++ else null },
                ),
            )
        }
        // In the example above, 7 − 3 = 4 stickers are hidden, and installed packs never hide any.
        // Hidden stickers never take an ordinal.
        val hidden = entry.stickers.size - rows.sumOf { it.size }
        if (hidden > 0) out.add(ShelfItem.More(packId = entry.packId, count = hidden))
        // Hands the advanced count back, so the next pack, even one in another section, continues
        // from it.
        packDone(ordinal)
        out.add(ShelfItem.PackFoot(entry.packId))
    }

    /** Darf der Sticker blühen? */
    private fun mayAnimate(sticker: ShelfSticker): Boolean {
        val presentation = StickerPresentation.of(
            source = MediaRef(mxcUri = sticker.mxcUri, sourceJson = sticker.sourceJson),
            mimeType = sticker.mimeType,
            sizeBytes = sticker.sizeBytes,
        )
        return presentation is StickerPresentation.Artwork && presentation.animate
    }

    /**
     * Blüh-Ordinal der ersten Bildzeile ab [firstVisibleIndex]; [Int.MAX_VALUE],
     * wenn keine mehr folgt.
     */
    fun firstVisibleOrdinal(items: List<ShelfItem>, firstVisibleIndex: Int): Int =
        items.drop(firstVisibleIndex)
            .filterIsInstance<ShelfItem.StickerRow>()
            .firstOrNull()
            ?.firstOrdinal
            ?: Int.MAX_VALUE

    /**
     * Eine entdeckte Reihe zeigt sich in einer Zeile, das [ShelfItem.More] trägt den Rest.
     * Eigene Packs erscheinen stets ganz.
     */
    const val DISCOVERY_PREVIEW_ROWS = 1
}
