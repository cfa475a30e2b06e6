package de.quavilin.pikopop.core.designsystem

/**
 * A design-system theme identifier. Each id maps to a [PikoTheme] via `PikoThemes.of`.
 */
@Suppress("KDocUndocumentedPublicClass")
enum class PikoThemeId { Bubblegum, Traube, Blaubeere, Kreide }
