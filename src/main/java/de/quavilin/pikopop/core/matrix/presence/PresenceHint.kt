package de.quavilin.pikopop.core.matrix.presence

/**
 * Das Kästchen an einem Eintrag: eine Zeichenkette und ein Glimmen.
 */
data class PresenceHint(
    /** Die Zeichenkette selbst — das, was auf dem Schirm steht. */
    val label: String,

    /** Das Glimmen: `true` nur für einen, der online ist. */
    val isActive: Boolean,
)
