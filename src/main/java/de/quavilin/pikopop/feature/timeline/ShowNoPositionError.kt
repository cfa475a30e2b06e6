/*
 * Shows a snackbar saying there is no position to show yet.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.material3.SnackbarHostState

internal suspend fun showNoPositionError(snackbars: SnackbarHostState) {
    snackbars.showSnackbar("Noch keine Position, die sich zeigen ließe")
}
