package de.quavilin.pikopop.feature.sticker

/**
 * Defaults describe the state before the first load: loading, no tabs or tiles. searching uses
 * isNotBlank, so a query of only spaces counts as not searching.
 */
data class StickerPickerUiState(
    val loading: Boolean = true,
    val tabs: List<StickerTab> = emptyList(),
    val selectedTab: StickerTab? = null,
    /** Die Suche des offenen Tabs — ohne Eingabe leer. */
    val query: String = "",
    /** Die Raster-Kacheln des offenen Tabs. */
    val tiles: List<StickerTile> = emptyList(),
    /** Das Wort über dem Raster, wenn die Mitte leer bleibt. */
    val emptyMessage: String? = null,
    /** Die Meldung zu einem Pack, das nicht gelesen werden konnte. */
    val packFailure: String? = null,
    /** Ob überhaupt ein Sticker vorhanden ist. */
    val hasAnySticker: Boolean = false,
) {
    /** Ob gerade gesucht wird, also die Abfrage nicht leer ist. */
    val searching: Boolean get() = query.isNotBlank()
}
