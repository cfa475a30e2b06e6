/*
 * Wraps an AppearancePresenter built from the injected AppearancePreferences so that Hilt can
 * create it and Compose can observe it. The screen reads state and themes, and it reports the
 * user's choices through the two handlers, which pass them straight to the presenter.
 */
package de.quavilin.pikopop.appearance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.designsystem.AppearancePreferences
import de.quavilin.pikopop.core.designsystem.PikoBrightness
import de.quavilin.pikopop.core.designsystem.PikoTheme
import de.quavilin.pikopop.core.designsystem.PikoThemeId

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/** Reicht den [AppearancePresenter] an Hilt und Compose weiter. */
@HiltViewModel
class AppearanceViewModel
    @Inject
    constructor(
        preferences: AppearancePreferences,
    ) : ViewModel() {
        // The presenter is built with viewModelScope, so any coroutine it starts there is
        // cancelled when the ViewModel is cleared.
        private val presenter = AppearancePresenter(preferences, viewModelScope)

        val state: StateFlow<AppearanceUiState> = presenter.state

        /** Die Designs des Presenters für die Auswahlliste. */
        val themes: List<PikoTheme> = presenter.themes

        fun onThemeChosen(id: PikoThemeId) {
            presenter.onThemeChosen(id)
        }

        fun onBrightnessChosen(brightness: PikoBrightness) {
            presenter.onBrightnessChosen(brightness)
        }
    }
