package de.quavilin.pikopop.appearance

import de.quavilin.pikopop.core.designsystem.PikoAppearance

/**
 * Zustand des Darstellungs-Bildschirms: das gespeicherte Erscheinungsbild, sonst `null`.
 */
data class AppearanceUiState(
    val appearance: PikoAppearance? = null,
)
