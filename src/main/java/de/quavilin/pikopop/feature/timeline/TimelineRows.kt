package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Typed to fit Material3 Button's RowScope content slot; one instance shared by callers.
 */
internal val retryButtonContent: @Composable RowScope.() -> Unit = { Text("Erneut versuchen") }
