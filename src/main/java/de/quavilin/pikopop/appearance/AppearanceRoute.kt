package de.quavilin.pikopop.appearance

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** The appearance (Erscheinungsbild) route's path. */
const val APPEARANCE_ROUTE = "erscheinungsbild"

/**
 * The appearance route's composition root.
 *
 * Wires the [AppearanceViewModel] (theme and brightness), the [UnknownEventsViewModel] (the
 * "hide unknown event types" preference) and the system dark-theme state into the stateless
 * [AppearanceScreen], rendering nothing until both saved preferences have loaded, and padding the
 * content to the safe drawing area.
 */
@Composable
fun AppearanceRoute(onOpenChatBackground: () -> Unit, onBack: () -> Unit) {
    val appearanceViewModel: AppearanceViewModel = hiltViewModel()
    val appearanceState by appearanceViewModel.state.collectAsStateWithLifecycle()
    // Both view models are obtained and collected before the early returns below, so the second
    // preference loads while the first is still null.
    val unknownEventsViewModel: UnknownEventsViewModel = hiltViewModel()
    val unknownEventsState by unknownEventsViewModel.state.collectAsStateWithLifecycle()
    // The state holds null until the saved theme and brightness arrive, so nothing is drawn rather
    // than briefly showing a default choice.
    val appearance = appearanceState.appearance ?: return
    // The screen is drawn only once both preferences are non-null.
    val hideUnknownEvents = unknownEventsState.hideUnknownEvents ?: return

    AppearanceScreen(
        appearance = appearance,
        themes = appearanceViewModel.themes,
        systemDark = isSystemInDarkTheme(),
        onThemeChosen = appearanceViewModel::onThemeChosen,
        onBrightnessChosen = appearanceViewModel::onBrightnessChosen,
        onOpenChatBackground = onOpenChatBackground,
        hideUnknownEvents = hideUnknownEvents,
        onHideUnknownEventsChanged = unknownEventsViewModel::onHideUnknownEventsChanged,
        onBack = onBack,
        modifier = Modifier.safeDrawingPadding(),
    )
}
