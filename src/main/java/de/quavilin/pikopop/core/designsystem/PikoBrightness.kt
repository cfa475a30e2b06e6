package de.quavilin.pikopop.core.designsystem

/** The brightness mode: fixed light or dark, or following the OS mode. */
enum class PikoBrightness {
    /** Follow the OS light/dark mode. */
    System,
    /**
     * Fixed modes; isDark ignores the OS mode for these.
     */
    Light,
    Dark,
}
