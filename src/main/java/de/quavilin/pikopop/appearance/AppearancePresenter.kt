package de.quavilin.pikopop.appearance

import de.quavilin.pikopop.core.designsystem.AppearancePreferences
import de.quavilin.pikopop.core.designsystem.PikoBrightness
import de.quavilin.pikopop.core.designsystem.PikoTheme
import de.quavilin.pikopop.core.designsystem.PikoThemeId
import de.quavilin.pikopop.core.designsystem.PikoThemes
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The appearance screen's business logic.
 *
 * A plain Kotlin class wired with its preferences and scope rather than an Android `ViewModel`.
 *
 * It observes the saved [AppearancePreferences] and re-emits them as one [AppearanceUiState]; choosing
 * a theme or a brightness writes the preference. The pickers round-trip through the observed
 * preferences rather than optimistic local state.
 */
class AppearancePresenter(private val preferences: AppearancePreferences, private val scope: CoroutineScope) {
    /**
     * Starts from the default state; it only changes once the saved preferences emit for the first
     * time.
     */
    private val states = MutableStateFlow(AppearanceUiState())
    val state: StateFlow<AppearanceUiState> = states.asStateFlow()

    /** The themes offered, for the picker route to render. */
    val themes: List<PikoTheme> = PikoThemes.all

    init {
        scope.launch {
            // Runs for as long as scope is active. update copies in just the appearance field, so
            // other fields of the state are kept.
            preferences.appearance().collect { appearance ->
                states.update { it.copy(appearance = appearance) }
            }
        }
    }

    /** Persists a newly chosen theme. */
    fun onThemeChosen(id: PikoThemeId) {
        // Nothing is set locally; the choice reaches state only after the preferences flow emits
        // the written value.
        scope.launch { preferences.setTheme(id) }
    }

    /** Persists a newly chosen brightness. */
    fun onBrightnessChosen(brightness: PikoBrightness) {
        scope.launch { preferences.setBrightness(brightness) }
    }
}
