package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle

// Draws one rich block (paragraph, heading, code, quote, lists or rule);
// quotes recurse into their nested blocks.
@Composable
private fun RichBlockView(block: RichBlock, color: Color) {
    when (block) {
        is RichBlock.Paragraph -> RichSpansText(block.spans, color, MaterialTheme.typography.bodyMedium)
        is RichBlock.Heading -> RichSpansText(block.spans, color, headingStyle(block.level))
        is RichBlock.CodeBlock -> Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(6.dp))
                .background(color.copy(alpha = 0.12f))
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 8.dp, vertical = 6.dp),
        ) {
            // The horizontal scroll gives the text unbounded width, so long code lines scroll
            // instead of wrapping. The padding comes after the scroll, so it moves with the text.
            Text(text = block.code, color = color, style = pikoMonoTextStyle)
        }
        is RichBlock.Quote -> Row(
            modifier = Modifier.height(IntrinsicSize.Min),
            verticalAlignment = Alignment.Top,
        ) {
            // The bar's fillMaxHeight relies on the Row's IntrinsicSize.Min height. That height
            // makes the bar match the nested blocks' height instead of stretching to the incoming
            // constraints.
            Box(
                Modifier
                    .width(3.dp)
                    .fillMaxHeight()
                    .background(color.copy(alpha = 0.5f), RoundedCornerShape(2.dp)),
            )

            // weight(1f) gives the nested blocks all the width left after the 3 dp bar and its
            // padding.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Nested quotes recurse with the same color, adding one bar per level.
                block.blocks.forEach { RichBlockView(it, color) }
            }
        }
        is RichBlock.BulletList -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            block.items.forEach { RichListItem("\u2022", it, color) }
        }
        is RichBlock.OrderedList -> Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // Numbering counts up from block.start; for example, start 3 with three items gives
            // "3.", "4.", "5.".
            block.items.forEachIndexed { i, item -> RichListItem((block.start + i).toString() + ".", item, color) }
        }
        RichBlock.Rule -> HorizontalDivider(
            color = color.copy(alpha = 0.4f),
        )
    }
}
