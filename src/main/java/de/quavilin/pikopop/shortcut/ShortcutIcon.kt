/*
 * Describes a shortcut icon without Android types, so icon choice stays separate from drawing.
 */
package de.quavilin.pikopop.shortcut

/** プラットフォーム非依存のアイコン記述: アバター bytes か、取れなければアプリマーク。 */
sealed interface ShortcutIcon {
    data class Avatar(val bytes: ByteArray) : ShortcutIcon {
        /**
         * Data classes compare arrays by reference, so content equality is written out to make
         * identical images equal.
         */
        override fun equals(other: Any?): Boolean = other is Avatar && bytes.contentEquals(other.bytes)

        override fun hashCode(): Int = bytes.contentHashCode()
    }

    data object AppMark : ShortcutIcon
}
