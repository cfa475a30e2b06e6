package de.quavilin.pikopop.feature.timeline

import org.jsoup.Jsoup

/**
 * A message body parsed from HTML into [RichBlock]s.
 */
data class RichText(val blocks: List<RichBlock>) {

    /**
     * Prepend [text] as a plain span to the first paragraph, or as a new leading
     * paragraph when the body does not open with one.
     */
    fun withLeading(text: String): RichText {
        val badge = RichSpan(text)
        // Only a leading Paragraph absorbs the text; a body opening with a heading, list or quote
        // gets a new paragraph in front.
        val first = blocks.firstOrNull() as? RichBlock.Paragraph
        return if (first != null) {
            RichText(listOf(RichBlock.Paragraph(listOf(badge) + first.spans)) + blocks.drop(1))
        } else {
            RichText(listOf(RichBlock.Paragraph(listOf(badge))) + blocks)
        }
    }

    companion object {
        /**
         * The parse depth cap — past it a subtree is flattened to plain text rather than
         * turned into blocks, so a pathological tag nesting cannot blow the stack.
         */
        const val MAX_DEPTH = 8

        /** Bodies longer than this are not parsed; [parse] returns null for them. */
        const val MAX_HTML_LENGTH = 32 * 1024

        /**
         * Parse [html], or return null when it is longer than [MAX_HTML_LENGTH], fails to
         * parse, or yields no block with content.
         */
        fun parse(html: String): RichText? {
            // Checked before parsing, so oversized input is never handed to Jsoup. The length
            // counts UTF-16 chars.
            if (html.length > MAX_HTML_LENGTH) return null

            // runCatching catches any Throwable from parsing or the walk, so parse returns null
            // instead of throwing.
            val blocks = runCatching { RichHtml.blocks(Jsoup.parseBodyFragment(html).body()) }.getOrNull()
            return blocks?.takeIf { it.any { block -> block.hasContent() } }?.let(::RichText)
        }
    }
}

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
