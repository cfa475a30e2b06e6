package de.quavilin.pikopop.core.designsystem

/**
 * One tile's worth of a motif: [marks] in a [tileDp]-square cell.
 */
data class ChatPatternMotif(val tileDp: Float, val marks: List<PatternMark>)
