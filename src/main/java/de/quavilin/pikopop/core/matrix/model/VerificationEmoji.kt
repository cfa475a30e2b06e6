package de.quavilin.pikopop.core.matrix.model

/**
 * One emoji in the SAS verification match sheet. [symbol] is the emoji glyph itself and
 * [description] its name.
 */
data class VerificationEmoji(val symbol: String, val description: String)
