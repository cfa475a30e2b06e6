/*
 * Holds the gallery's fixed German strings and builds the month header labels.
 * MediaGalleryUiState.sections groups tiles by these labels, so two tiles share a section exactly
 * when their labels match.
 */
package de.quavilin.pikopop.feature.timeline

/**
 * Every user-facing string of the media gallery in one place.
 */
internal object MediaGalleryTexts {
    const val TITLE = "Medien"
    const val ENTRY = "Medien"
    const val ENTRY_HINT = "Alle Bilder und Videos dieses Chats"
    const val CLOSE = "Medienübersicht schließen"

    const val LOADING = "Bilder und Videos werden gesucht …"

    const val EMPTY_TITLE = "Noch keine Medien"
    const val EMPTY_MESSAGE = "In diesem Chat wurden noch keine Bilder oder Videos geschickt."
    const val FAILED_TITLE = "Medien nicht verfügbar"

    const val START_REACHED = "Hier fängt der Chat an"
    const val PAGE_FAILED = "Ältere Medien konnten nicht geladen werden"
    const val RETRY = "Erneut versuchen"

    const val OPEN_FAILED = "Die Medienübersicht konnte nicht geöffnet werden"

    /** German month names, indexed from January. */
    private val MONTHS = listOf(
        "Januar", "Februar", "März", "April", "Mai", "Juni",
        "Juli", "August", "September", "Oktober", "November", "Dezember",
    )

    /**
     * Expects a 1-based monthValue, as java.time supplies. For example, month(3, 2024) reads
     * MONTHS[2] and returns "März 2024". A value outside 1..12 throws IndexOutOfBoundsException.
     */
    fun month(monthValue: Int, year: Int): String = "${MONTHS[monthValue - 1]} $year"
}
