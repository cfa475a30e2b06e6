package de.quavilin.pikopop.core.designsystem.component

/**
 * Color treatment for [PikoIconButton].
 */
enum class PikoIconTone {
    /** Surface-variant container with an on-surface-variant glyph — the default. */
    Chip,

    /** Primary-filled container with an on-primary glyph. */
    Accent,

    /** No container at all. */
    Ghost,

    /** Semi-transparent dark container with a bright glyph. */
    Overlay,
}
