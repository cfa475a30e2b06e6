/*
 * States a share room picker shows in place of an empty list.
 */
package de.quavilin.pikopop

sealed interface SharePickerPlaceholder {
    data object Loading : SharePickerPlaceholder

    data object NoRooms : SharePickerPlaceholder

    data class NothingFound(val query: String) : SharePickerPlaceholder
}
