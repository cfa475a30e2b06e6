/*
 * Wraps StickerPickerPresenter in a Hilt-injected ViewModel and passes each event straight to it.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.model.Sticker

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/**
 * Der ViewModel-Kleister des Sticker-Docks; die Arbeit macht [StickerPickerPresenter].
 */
@HiltViewModel
class StickerPickerViewModel @Inject constructor(
    repository: StickerPackRepository,
    shortcuts: StickerShortcuts,
    preferences: PackPreferences,
) : ViewModel() {

    /**
     * Creating the presenter starts its collectors and the first pack load; tying it to
     * viewModelScope cancels them when the ViewModel is cleared.
     */
    private val presenter = StickerPickerPresenter(repository, shortcuts, preferences, viewModelScope)

    val state: StateFlow<StickerPickerUiState> = presenter.state

    /**
     * Each call starts another full pack load on top of the one started at construction.
     */
    fun onOpened() = presenter.onOpened()

    fun onTabSelected(key: String) = presenter.onTabSelected(key)

    fun onQueryChanged(text: String) = presenter.onQueryChanged(text)

    fun onPicked(sticker: Sticker) = presenter.onPicked(sticker)

    fun onFavoriteToggled(sticker: Sticker) = presenter.onFavoriteToggled(sticker)
}
