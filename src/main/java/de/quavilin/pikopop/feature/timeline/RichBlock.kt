package de.quavilin.pikopop.feature.timeline

import androidx.compose.runtime.Immutable

/**
 * A block of a parsed message. A [Quote] and the items of a list hold blocks of their own.
 */
@Immutable
sealed interface RichBlock {
    data class Paragraph(
        val spans: List<RichSpan>,
    ) : RichBlock

    data class Heading(
        val level: Int,
        val spans: List<RichSpan>,
    ) : RichBlock

    data class Quote(
        val blocks: List<RichBlock>,
    ) : RichBlock

    data class CodeBlock(
        val code: String,
    ) : RichBlock

    /**
     * Each item is a block list of its own, so an item can hold further nested lists.
     */
    data class BulletList(
        val items: List<List<RichBlock>>,
    ) : RichBlock

    data class OrderedList(
        val start: Int,
        val items: List<List<RichBlock>>,
    ) : RichBlock

    /**
     * A Rule carries no data, so one shared instance serves every rule.
     */
    data object Rule : RichBlock
}
