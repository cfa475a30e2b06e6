package de.quavilin.pikopop.feature.security

/** Texts of a celebration: a decoration, a title, a message and the acknowledgement label. */
data class CelebrationContent(val decoration: String, val title: String, val message: String, val acknowledgement: String)
