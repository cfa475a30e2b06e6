/*
 * Converts a parsed HTML body into a list of RichBlocks by walking the jsoup tree recursively and
 * carrying a RichStyle of marks and link down to each text run. Inline content is fed into a
 * BlockBuilder. Container tags call flush on that builder before and after their children. Quotes,
 * lists and headings build their contents in a fresh builder and add them as one block. Each
 * nesting level raises depth. Once depth reaches RichText.MAX_DEPTH, an element is reduced to its
 * plain text.
 */
package de.quavilin.pikopop.feature.timeline

import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * Turns a parsed HTML body into [RichBlock]s. Recursion is capped at [RichText.MAX_DEPTH],
 * and anything deeper is flattened to plain text rather than dropped.
 */
internal object RichHtml {

    /**
     * Upper bound for an ordered list's start attribute; "5000000" becomes 1000000 and "-3"
     * becomes 0.
     */
    private const val MAX_START = 1_000_000

    /** Dropped wholesale, content included. */
    private val DROPPED =
        setOf("mx-reply", "script", "style", "template", "head", "title", "noscript", "iframe", "object", "svg", "math")

    /**
     * Tags that separate content from what surrounds it but produce no block of their own.
     */
    private val CONTAINERS =
        setOf(
            "p", "div", "li", "table", "thead", "tbody", "tfoot", "tr", "caption", "details", "summary", "dl", "dt",
            "dd", "section", "article", "header", "footer", "center", "figure", "figcaption",
        )

    private val HEADINGS = mapOf("h1" to 1, "h2" to 2, "h3" to 3, "h4" to 4, "h5" to 5, "h6" to 6)

    /** Tags that map to an inline mark. */
    private val MARKS =
        mapOf(
            "b" to RichMark.Bold,
            "strong" to RichMark.Bold,
            "i" to RichMark.Italic,
            "em" to RichMark.Italic,
            "u" to RichMark.Underline,
            "ins" to RichMark.Underline,
            "s" to RichMark.Strike,
            "del" to RichMark.Strike,
            "strike" to RichMark.Strike,
            "code" to RichMark.Code,
        )

    /**
     * Table cells, which are read as spaced inline text; rows, the table itself and captions are
     * handled as containers.
     */
    private val CELLS = setOf("td", "th")

    /**
     * The final flush is needed so that inline text after the last block boundary is also emitted.
     */
    fun blocks(body: Element): List<RichBlock> {
        val out = BlockBuilder()
        children(out, body, style = RichStyle(), depth = 0)
        out.flush()
        return out.blocks
    }

    private fun children(
        out: BlockBuilder,
        parent: Element,
        style: RichStyle,
        depth: Int,
    ) {
        // childNodes includes text nodes, unlike children, so text lying between elements is kept.
        for (node in parent.childNodes()) node(out, node, style, depth)
    }

    private fun node(
        out: BlockBuilder,
        node: Node,
        style: RichStyle,
        depth: Int,
    ) {
        // Comment and data nodes fall into the else branch and produce nothing; wholeText keeps
        // the whitespace of the source.
        when (node) {
            is TextNode -> out.text(node.wholeText, style)
            is Element -> element(out, node, style, depth)
            else -> Unit
        }
    }

    private fun element(
        out: BlockBuilder,
        el: Element,
        style: RichStyle,
        depth: Int,
    ) {
        val tag = el.normalName()
        // The order of the branches matters. Dropped tags are checked before the depth cap so
        // their content is never emitted as text. At the cap, a nested b at depth 8 gives only
        // el.text(), keeping the inherited style but adding no Bold.
        when {
            tag in DROPPED -> Unit
            depth >= RichText.MAX_DEPTH -> out.text(el.text(), style)
            tag == "br" -> out.lineBreak()
            tag == "img" -> out.text(el.attr("alt"), style)
            tag == "hr" -> out.block(RichBlock.Rule)
            // A pre element is not recursed into, so any markup inside it is ignored, and a single
            // trailing newline is removed.
            tag == "pre" -> out.block(RichBlock.CodeBlock(el.wholeText().removeSuffix("\n")))
            tag == "blockquote" -> out.block(RichBlock.Quote(nested(el, style, depth + 1)))
            tag == "ul" -> out.block(RichBlock.BulletList(items(el, style, depth + 1)))
            tag == "ol" -> out.block(RichBlock.OrderedList(start(el), items(el, style, depth + 1)))
            tag in HEADINGS -> heading(out, HEADINGS.getValue(tag), el, style, depth + 1)
            tag in CONTAINERS -> container(out, el, style, depth + 1)
            tag in MARKS -> children(out, el, style.with(MARKS.getValue(tag)), depth + 1)
            tag == "a" -> {
                val linkStyle = style.copy(link = BrowsableUrl.of(el.attr("href")))
                children(out, el, linkStyle, depth + 1)
            }
            tag in CELLS -> cell(out, el, style, depth + 1)
            // Any other tag passes its content through unchanged.
            else -> children(out, el, style, depth + 1)
        }
    }

    /** Block-level containers: break, walk the children (so nested blocks still surface), then break again. */
    private fun container(
        out: BlockBuilder,
        el: Element,
        style: RichStyle,
        depth: Int,
    ) {
        out.flush()
        children(out, el, style, depth)
        out.flush()
    }

    /** A table cell as inline text separated from its neighbours; the grid is not reproduced. */
    private fun cell(
        out: BlockBuilder,
        el: Element,
        style: RichStyle,
        depth: Int,
    ) {
        // The leading space keeps adjacent cells apart, so <td>a</td><td>b</td> gives " a" then "
        // b".
        out.text(" ", style)
        children(out, el, style, depth)
    }

    private fun heading(
        out: BlockBuilder,
        level: Int,
        el: Element,
        style: RichStyle,
        depth: Int,
    ) {
        // Nested blocks are merged into one span list, because a heading holds only inline spans;
        // a heading with no spans is skipped.
        val spans = nested(el, style, depth).flatMap { block -> inlineSpans(block) }
        if (spans.isNotEmpty()) out.block(RichBlock.Heading(level, spans))
    }

    private fun nested(
        el: Element,
        style: RichStyle,
        depth: Int,
    ): List<RichBlock> {
        val builder = BlockBuilder()
        children(builder, el, style, depth)
        builder.flush()
        return builder.blocks
    }

    private fun items(
        list: Element,
        style: RichStyle,
        depth: Int,
    ): List<List<RichBlock>> {
        val result = ArrayList<List<RichBlock>>()
        // children skips bare text lying directly inside the list. Any non-li element becomes an
        // item of its own, and items that end up empty are left out.
        for (child in list.children()) {
            val builder = BlockBuilder()
            if (child.normalName() == "li") {
                children(builder, child, style, depth + 1)
            } else {
                node(builder, child, style, depth)
            }
            builder.flush()
            builder.blocks.takeIf { it.isNotEmpty() }?.let(result::add)
        }
        return result
    }

    /**
     * A missing or non-numeric start, such as "abc", gives 1.
     */
    private fun start(el: Element): Int = el.attr("start").trim().toIntOrNull()?.coerceIn(0, MAX_START) ?: 1

    /**
     * Flattens a block to its spans. A code block becomes one Code-marked span, and a rule yields
     * none.
     */
    private fun inlineSpans(block: RichBlock): List<RichSpan> =
        when (block) {
            is RichBlock.Paragraph -> block.spans
            is RichBlock.Heading -> block.spans
            is RichBlock.CodeBlock -> listOf(RichSpan(block.code, setOf(RichMark.Code)))
            is RichBlock.Quote -> block.blocks.flatMap(::inlineSpans)
            is RichBlock.BulletList -> block.items.flatten().flatMap(::inlineSpans)
            is RichBlock.OrderedList -> block.items.flatten().flatMap(::inlineSpans)
            RichBlock.Rule -> emptyList()
        }

}
