/*
 * Holds a reusable row-scoped composable that shows the German back label in labelLarge style.
 */
package de.quavilin.pikopop.media

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal val backButtonLabel: @Composable RowScope.() -> Unit = { Text("Zurück", style = MaterialTheme.typography.labelLarge) }
