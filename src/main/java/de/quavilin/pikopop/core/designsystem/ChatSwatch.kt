package de.quavilin.pikopop.core.designsystem

import androidx.compose.material3.ColorScheme
import androidx.compose.ui.graphics.Color

/**
 * An accent for a chat. Each one carries a tint for the light theme and one
 * for the dark theme.
 *
 * [Theme] is the neutral option: no override, the chat keeps the app theme's
 * own primary.
 */
enum class ChatSwatch(
    val label: String,
    private val light: Color?,
    private val dark: Color?,
) {
    /**
     * Both tints are null, so markColor always returns scheme.primary.
     */
    Theme("Thema", light = null, dark = null),
    Pink("Pink", light = Color(0xFFFF3D7F), dark = Color(0xFFFF6FA3)),
    Grape("Traube", light = Color(0xFF7A3FD6), dark = Color(0xFFB58CF5)),
    Blue("Blau", light = Color(0xFF3B4ED8), dark = Color(0xFF8FA2FF)),
    Mint("Minze", light = Color(0xFF0F9C80), dark = Color(0xFF4EDCBB)),
    Orange("Orange", light = Color(0xFFE07A00), dark = Color(0xFFFFC168)),
    Graphite("Graphit", light = Color(0xFF2E2F38), dark = Color(0xFFE4E4EC));

    /** The accent to paint in [scheme]; [Theme] falls back to the app primary. */
    fun markColor(scheme: ColorScheme, dark: Boolean): Color =
        (if (dark) this.dark else light) ?: scheme.primary

    companion object {
        val Default = Theme

        /**
         * Matching uses the constant name, not label. Null or unknown names give Default, so
         * renaming a constant makes the old name resolve to Theme.
         */
        fun named(name: String?): ChatSwatch =
            entries.firstOrNull { it.name == name } ?: Default
    }
}
