package de.quavilin.pikopop.core.designsystem

/** An appearance: which palette, and the brightness mode. */
data class PikoAppearance(val themeId: PikoThemeId, val brightness: PikoBrightness) {
    /**
     * Whether the dark palette should render, given the OS is in dark mode
     * ([systemDark]).
     */
    fun isDark(systemDark: Boolean): Boolean =
        when (brightness) {
            // Only System depends on the OS; Light and Dark ignore systemDark.
            PikoBrightness.System -> systemDark
            PikoBrightness.Light -> false
            PikoBrightness.Dark -> true
        }

    companion object {
        /**
         * The Bubblegum palette, following the OS mode.
         */
        val Default = PikoAppearance(PikoThemeId.Bubblegum, PikoBrightness.System)
    }
}
