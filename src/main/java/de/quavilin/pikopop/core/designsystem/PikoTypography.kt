/*
 * Font set-up for the app's Material type scale and one extra monospaced style. Each role keeps
 * the default size, weight and spacing, and only its font family is swapped.
 */
package de.quavilin.pikopop.core.designsystem

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle

/**
 * Default Material typography. Every style below is copied from it, so only fontFamily differs
 * from the platform defaults.
 */
private val base = Typography()

/** Material's type scale: display, headline and title in Baloo 2, running text and labels in Plus Jakarta Sans. */
val PikoTypography = Typography(
    displayLarge = base.displayLarge.copy(fontFamily = PikoDisplayFontFamily),
    displayMedium = base.displayMedium.copy(fontFamily = PikoDisplayFontFamily),
    displaySmall = base.displaySmall.copy(fontFamily = PikoDisplayFontFamily),
    headlineLarge = base.headlineLarge.copy(fontFamily = PikoDisplayFontFamily),
    headlineMedium = base.headlineMedium.copy(fontFamily = PikoDisplayFontFamily),
    headlineSmall = base.headlineSmall.copy(fontFamily = PikoDisplayFontFamily),
    titleLarge = base.titleLarge.copy(fontFamily = PikoDisplayFontFamily),
    titleMedium = base.titleMedium.copy(fontFamily = PikoDisplayFontFamily),
    titleSmall = base.titleSmall.copy(fontFamily = PikoDisplayFontFamily),
    bodyLarge = base.bodyLarge.copy(fontFamily = PikoBodyFontFamily),
    bodyMedium = base.bodyMedium.copy(fontFamily = PikoBodyFontFamily),
    bodySmall = base.bodySmall.copy(fontFamily = PikoBodyFontFamily),
    labelLarge = base.labelLarge.copy(fontFamily = PikoBodyFontFamily),
    labelMedium = base.labelMedium.copy(fontFamily = PikoBodyFontFamily),
    labelSmall = base.labelSmall.copy(fontFamily = PikoBodyFontFamily),
)

/** Monospaced small text (code, times, sizes, captions) in DM Mono. */
val pikoMonoTextStyle: TextStyle = base.bodySmall.copy(fontFamily = PikoMonoFontFamily)
