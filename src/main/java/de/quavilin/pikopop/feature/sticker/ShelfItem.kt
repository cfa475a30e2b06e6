package de.quavilin.pikopop.feature.sticker

/**
 * Eine zeilenförmige Einheit des Regals. Das Regal wird als flache Liste
 * dieser Einträge gezeichnet; jeder Eintrag ist genau eine Zeile.
 *
 * [key] ist der Schlüssel der Zeile und aus Art und Inhalt des Eintrags gebildet.
 */
sealed interface ShelfItem {

    val key: String

    /** [roomId] keeps the headings of two rooms with the same name apart. */
    data class Heading(val title: String, val roomId: String? = null) : ShelfItem {
        override val key: String get() = "heading-$title-$roomId"
    }

    data class Note(val text: String) : ShelfItem {
        override val key: String get() = "note-$text"
    }

    data class PackHead(val entry: ShelfEntry, val installed: Boolean) : ShelfItem {
        /**
         * The installed flag is part of the key, so one pack shown both as installed and as a
         * discovery still gets two distinct keys.
         */
        override val key: String get() = "head-$installed-${entry.packId}"
    }

    /** Eine Bildzeile; [firstOrdinal] ist der Blüh-Ordinal vor dieser Zeile. */
    data class StickerRow(
        val packId: String,
        val index: Int,
        val stickers: List<ShelfSticker>,
        val firstOrdinal: Int,
        /**
         * Pro Sticker: Blüh-Ordinal, oder `null`, wenn es reglos bleibt. Der
         * Zeiger zählt nur, was blüht.
         */
        val ordinals: List<Int?> = emptyList(),
    ) : ShelfItem {
        /**
         * Built from pack and row position, not from the stickers, so the key stays the same when
         * a row's contents change.
         */
        override val key: String get() = "row-$packId-$index"
    }

    data class More(val packId: String, val count: Int) : ShelfItem {
        override val key: String get() = "more-$packId"
    }

    data class PackFoot(val packId: String) : ShelfItem {
        override val key: String get() = "foot-$packId"
    }

    data object Searching : ShelfItem {
        override val key: String get() = "searching"
    }
}
