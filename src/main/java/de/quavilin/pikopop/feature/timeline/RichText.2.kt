package de.quavilin.pikopop.feature.timeline

/** Whether this block will show anything once rendered. */
internal fun RichBlock.hasContent(): Boolean = when (this) {
    is RichBlock.Paragraph -> spans.any { it.text.isNotBlank() }
    is RichBlock.Heading -> spans.any { it.text.isNotBlank() }
    is RichBlock.CodeBlock -> code.isNotBlank()
    is RichBlock.Quote -> blocks.any { it.hasContent() }
    is RichBlock.BulletList -> items.any { item -> item.any { it.hasContent() } }
    is RichBlock.OrderedList -> items.any { item -> item.any { it.hasContent() } }
    // A rule is drawn with no text, so it always counts as content.
    RichBlock.Rule -> true
}
