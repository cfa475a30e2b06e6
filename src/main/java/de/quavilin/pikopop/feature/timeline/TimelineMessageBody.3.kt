package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle

@Composable
private fun RichListItem(marker: String, item: List<RichBlock>, color: Color) {
    Row(verticalAlignment = Alignment.Top) {
        // The 16dp minimum width keeps item text aligned when markers differ in length.
        Text(
            marker,
            color = color,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.widthIn(min = 16.dp).padding(end = 4.dp),
        )
        // Weight gives the blocks the width left beside the marker, so they wrap there.
        Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = Modifier.weight(1f)) {
            item.forEach { RichBlockView(it, color) }
        }
    }
}

@Composable
private fun RichSpansText(spans: List<RichSpan>, color: Color, style: TextStyle) {
    // The annotated string is rebuilt only when the spans or the color change, not on every
    // recomposition.
    Text(remember(spans, color) { spans.annotated(color) }, color = color, style = style)
}

@Composable
private fun headingStyle(level: Int): TextStyle = when (level) {
    1 -> MaterialTheme.typography.titleLarge
    2 -> MaterialTheme.typography.titleMedium
    else -> MaterialTheme.typography.titleSmall
}

private fun List<RichSpan>.annotated(color: Color): AnnotatedString = buildAnnotatedString {
    forEach { span ->
        withStyle(span.marks.spanStyle(color)) {
            // A link takes precedence over all marks, and linked text is appended as is, so it
            // never gets a second automatic link.
            span.link?.let { link ->
                withLink(LinkAnnotation.Url(link.value, linkStyles(color))) { append(span.text) }
            } ?: run {
                // Code spans skip appendBrowsable, so URLs inside inline code stay plain text.
                if (RichMark.Code in span.marks) {
                    append(span.text) // inline code renders as plain monospace
                } else {
                    appendBrowsable(span.text, color)
                }
            }
        }
    }
}

private fun Set<RichMark>.spanStyle(color: Color): SpanStyle {
    // Underline and strike are combined so both can apply at once; with neither, decoration stays
    // null and the style is inherited.
    val decorations = listOfNotNull(
        TextDecoration.Underline.takeIf { RichMark.Underline in this },
        TextDecoration.LineThrough.takeIf { RichMark.Strike in this },
    )
    // Code gets a monospace font on a background of the text color at 12% alpha.
    val code = RichMark.Code in this
    return SpanStyle(
        fontWeight = if (RichMark.Bold in this) FontWeight.Bold else null,
        fontStyle = if (RichMark.Italic in this) FontStyle.Italic else null,
        fontFamily = if (code) pikoMonoTextStyle.fontFamily else null,
        textDecoration = if (decorations.isEmpty()) null else TextDecoration.combine(decorations),
        background = if (code) color.copy(alpha = 0.12f) else Color.Unspecified,
    )
}
