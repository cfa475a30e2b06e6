package de.quavilin.pikopop.core.designsystem

/** One typing-indicator dot's animation state at a given phase during one wave period. */
data class TypingDotPose(val lift: Float, val alpha: Float)
