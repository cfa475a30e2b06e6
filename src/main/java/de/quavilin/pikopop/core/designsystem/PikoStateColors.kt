package de.quavilin.pikopop.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Semantic role colours the generic Material scheme has no keys for: positive (`success`),
 * negative (`warning`), and muted states. Kept out of the Material colour scheme and surfaced via
 * [LocalPikoStateColors].
 */
@Suppress("KDocUndocumentedPublicClass")
@Immutable
data class PikoStateColors(
    val success: Color,
    val onSuccess: Color,
    val successContainer: Color,
    val warning: Color,
    val onWarning: Color,
    val warningContainer: Color,
    val muted: Color,
    val onMuted: Color,
)
