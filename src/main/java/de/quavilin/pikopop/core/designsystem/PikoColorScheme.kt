/*
 * Maps a PikoPalette onto a Material 3 colour scheme, with one builder for light and one for dark.
 * Each builder takes the palette to render plus the palette of the opposite brightness, which
 * supplies only inversePrimary. The primary, secondary, tertiary and error roles take color,
 * onColor and container from the matching PikoAccent, while every on-container role uses ink.
 * Within the roles set here, the two builders differ only in surfaceDim and the surface-container
 * roles. A caller needs both palettes of a theme at hand to build either scheme.
 */
package de.quavilin.pikopop.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

/**
 * The light container roles run lowest to highest as card, card, paper, screen2, paper2, so
 * surfaceDim and surfaceContainerHighest share paper2. The inverse roles use this palette's ink
 * and paper, but inversePrimary comes from dark's primary colour.
 */
fun lightSchemeOf(palette: PikoPalette, dark: PikoPalette): ColorScheme =
    lightColorScheme(
        primary = palette.primary.color,
        onPrimary = palette.primary.onColor,
        primaryContainer = palette.primary.container,
        onPrimaryContainer = palette.ink,
        inversePrimary = dark.primary.color,
        secondary = palette.secondary.color,
        onSecondary = palette.secondary.onColor,
        secondaryContainer = palette.secondary.container,
        onSecondaryContainer = palette.ink,
        tertiary = palette.tertiary.color,
        onTertiary = palette.tertiary.onColor,
        tertiaryContainer = palette.tertiary.container,
        onTertiaryContainer = palette.ink,
        background = palette.paper,
        onBackground = palette.ink,
        surface = palette.screen,
        onSurface = palette.ink,
        surfaceVariant = palette.screen2,
        onSurfaceVariant = palette.ink2,
        surfaceTint = palette.primary.color,
        inverseSurface = palette.ink,
        inverseOnSurface = palette.paper,
        error = palette.danger.color,
        onError = palette.danger.onColor,
        errorContainer = palette.danger.container,
        onErrorContainer = palette.ink,
        outline = palette.ink3,
        outlineVariant = palette.line,
        scrim = palette.scrim,
        surfaceBright = palette.card,
        surfaceDim = palette.paper2,
        surfaceContainerLowest = palette.card,
        surfaceContainerLow = palette.card,
        surfaceContainer = palette.paper,
        surfaceContainerHigh = palette.screen2,
        surfaceContainerHighest = palette.paper2,
    )

/**
 * The dark container roles run lowest to highest as paper, card, paper2, screen2, bubbleIn.
 * surfaceDim and surfaceContainerLowest both use paper, the same colour as background. Of light,
 * only primary.color is read, and it becomes inversePrimary.
 */
fun darkSchemeOf(palette: PikoPalette, light: PikoPalette): ColorScheme =
    darkColorScheme(
        primary = palette.primary.color,
        onPrimary = palette.primary.onColor,
        primaryContainer = palette.primary.container,
        onPrimaryContainer = palette.ink,
        inversePrimary = light.primary.color,
        secondary = palette.secondary.color,
        onSecondary = palette.secondary.onColor,
        secondaryContainer = palette.secondary.container,
        onSecondaryContainer = palette.ink,
        tertiary = palette.tertiary.color,
        onTertiary = palette.tertiary.onColor,
        tertiaryContainer = palette.tertiary.container,
        onTertiaryContainer = palette.ink,
        background = palette.paper,
        onBackground = palette.ink,
        surface = palette.screen,
        onSurface = palette.ink,
        surfaceVariant = palette.screen2,
        onSurfaceVariant = palette.ink2,
        surfaceTint = palette.primary.color,
        inverseSurface = palette.ink,
        inverseOnSurface = palette.paper,
        error = palette.danger.color,
        onError = palette.danger.onColor,
        errorContainer = palette.danger.container,
        onErrorContainer = palette.ink,
        outline = palette.ink3,
        outlineVariant = palette.line,
        scrim = palette.scrim,
        surfaceBright = palette.card,
        surfaceDim = palette.paper,
        surfaceContainerLowest = palette.paper,
        surfaceContainerLow = palette.card,
        surfaceContainer = palette.paper2,
        surfaceContainerHigh = palette.screen2,
        surfaceContainerHighest = palette.bubbleIn,
    )
