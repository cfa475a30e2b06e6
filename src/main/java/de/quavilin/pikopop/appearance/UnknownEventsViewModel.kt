/*
 * Exposes an UnknownEventsPresenter to Hilt and Compose: the toggle reads state, whose flag stays
 * null until the preferences flow first emits, and it writes through onHideUnknownEventsChanged.
 */
package de.quavilin.pikopop.appearance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.TimelinePreferences

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/** Reicht den [UnknownEventsPresenter] an Hilt und Compose weiter. */
@HiltViewModel
class UnknownEventsViewModel
    @Inject
    constructor(
        preferences: TimelinePreferences,
    ) : ViewModel() {
        // The presenter starts collecting the flag at construction in viewModelScope, and that
        // collection ends when the ViewModel is cleared.
        private val presenter = UnknownEventsPresenter(preferences, viewModelScope)

        val state: StateFlow<UnknownEventsUiState> = presenter.state

        fun onHideUnknownEventsChanged(hide: Boolean) {
            presenter.onHideUnknownEventsChanged(hide)
        }
    }
