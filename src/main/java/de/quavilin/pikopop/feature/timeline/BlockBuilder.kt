/*
 * Collects styled text runs into spans and turns them into paragraph blocks, keeping text and
 * standalone blocks in input order. text and lineBreak add to the open span list, merging with the
 * previous span when marks and link match. block and flush close that list into a trimmed
 * Paragraph, so a caller must call flush once at the end for trailing text to appear.
 */
package de.quavilin.pikopop.feature.timeline

/**
 * Folds text runs into blocks and their spans.
 *
 * Line breaks become "\n" inside a paragraph; adding a block of its own closes the paragraph
 * collected before it.
 */
internal class BlockBuilder {

    val blocks = mutableListOf<RichBlock>()

    private val spans = mutableListOf<RichSpan>()

    fun text(
        raw: String,
        style: RichStyle,
    ) {
        // Any run of HTML whitespace collapses to one space, so a tab and newline between two
        // words become a single space.
        val normalized = raw.replace(HTML_WHITESPACE, " ")
        // A leading space is dropped when the text so far already ends in a blank.
        val text = if (normalized.startsWith(' ') && endsInBlank()) normalized.drop(1) else normalized
        if (text.isNotEmpty()) append(RichSpan(text, style.marks, style.link))
    }

    fun lineBreak() {
        // A space before a line break is dropped so lines do not end in blanks.
        spans.lastOrNull()?.let { last ->
            if (last.text.endsWith(' ')) spans[spans.lastIndex] = last.copy(text = last.text.trimEnd(*charArrayOf(' ')))
        }
        append(RichSpan("\n"))
    }

    fun block(block: RichBlock) {
        flush()
        blocks += block
    }

    fun flush() {
        val collected = spans.trimmed()
        spans.clear()
        // Whitespace-only content yields no paragraph.
        if (collected.isEmpty() || collected.all { it.text.isBlank() }) return
        blocks += RichBlock.Paragraph(collected)
    }

    private fun append(span: RichSpan) {
        val last = spans.lastOrNull()
        if (last != null && last.marks == span.marks && last.link == span.link) {
            spans[spans.lastIndex] = last.copy(text = last.text + span.text)
        } else {
            spans += span
        }
    }

    private fun endsInBlank(): Boolean {
        // An empty list counts as blank, so a paragraph never starts with a space.
        val last = spans.lastOrNull()?.text?.lastOrNull() ?: return true
        return last == ' ' || last == '\n'
    }

    private fun List<RichSpan>.trimmed(): List<RichSpan> {
        val result = toMutableList()
        while (result.isNotEmpty() && result.first().text.isBlank()) result.removeAt(0)
        while (result.isNotEmpty() && result.last().text.isBlank()) result.removeAt(result.lastIndex)
        if (result.isEmpty()) return result
        result[0] = result.first().copy(text = result.first().text.trimStart(*charArrayOf(' ', '\n')))
        result[result.lastIndex] = result.last().copy(text = result.last().text.trimEnd(*charArrayOf(' ', '\n')))
        return result
    }

    private companion object {
        private val HTML_WHITESPACE = Regex("[ \t\n\r\u000C]+")
    }
}
