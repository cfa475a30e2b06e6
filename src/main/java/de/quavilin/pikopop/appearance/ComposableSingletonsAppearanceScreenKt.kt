/*
 * Holds two fixed button labels as @Composable RowScope lambdas, each a Text in the labelLarge
 * style, so the screen can reuse the same lambda instances instead of creating them again.
 */
package de.quavilin.pikopop.appearance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Wiederverwendete Button-Inhalte des Darstellungs-Bildschirms. */
internal object ComposableSingletonsAppearanceScreenKt {
    val lambda1680731984: @Composable RowScope.() -> Unit = {
        Text("Zurück", style = MaterialTheme.typography.labelLarge)
    }

    val lambda1017278277: @Composable RowScope.() -> Unit = {
        Text("Chat-Hintergrund", style = MaterialTheme.typography.labelLarge)
    }
}
