package de.quavilin.pikopop.appearance

import de.quavilin.pikopop.core.matrix.TimelinePreferences

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Hält den Zustand des Umschalters für unbekannte Ereignisse. Der Zustand führt
 * `null`, solange der Store das Flag nicht geliefert hat.
 */
class UnknownEventsPresenter(
    private val preferences: TimelinePreferences,
    private val scope: CoroutineScope,
) {
    private val states = MutableStateFlow(UnknownEventsUiState())
    val state: StateFlow<UnknownEventsUiState> = states.asStateFlow()

    init {
        // Observation runs until the scope is cancelled. Until the first value arrives, the state
        // stays null, so the UI can tell "not loaded yet" from false.
        scope.launch {
            // copy keeps any other fields and replaces only the flag.
            preferences.hideUnknownEvents().collect { hide ->
                states.update { it.copy(hideUnknownEvents = hide) }
            }
        }
    }

    /** Trägt den neuen Wert in den Store ein; der Zustand folgt dem Beobachten. */
    fun onHideUnknownEventsChanged(hide: Boolean) {
        scope.launch { preferences.setHideUnknownEvents(hide) }
    }
}
