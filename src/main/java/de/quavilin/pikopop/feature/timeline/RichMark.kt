package de.quavilin.pikopop.feature.timeline

/** Inline emphasis carried by a [RichSpan]. */
enum class RichMark { Bold, Italic, Underline, Strike, Code }
