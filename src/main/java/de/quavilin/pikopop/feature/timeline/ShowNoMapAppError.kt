/*
 * Shows a snackbar saying no map app can open the location.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoMapAppError(snackbars: SnackbarHostState) {
    snackbars.showSnackbar("Auf diesem Gerät gibt es keine Karten-App, die den Standort öffnen kann")
}
