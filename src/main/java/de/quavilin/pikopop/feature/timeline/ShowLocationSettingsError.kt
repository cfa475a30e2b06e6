/*
 * Shows a snackbar saying this device cannot open its location settings.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.material3.SnackbarHostState

internal suspend fun showLocationSettingsError(snackbars: SnackbarHostState) {
    snackbars.showSnackbar("Auf diesem Gerät lassen sich die Standort-Einstellungen nicht öffnen")
}
