package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Filter chip: pill shape, 1dp border, optional leading text, and the selected state uses
 * `primaryContainer` rather than a solid `primary` fill.
 *
 * The stable [tag] is exposed as the semantics `testTag`, so UI tests can find this chip by tag even
 * when two chips share one label. It defaults to [label]; pass a distinct tag to tell two same-label
 * chips apart.
 */
@Composable
fun PikoFilterChip(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    leading: String? = null,
    tag: String = label,
) {
    // A percentage corner of 50 rounds each end by half the chip's height, so the ends stay fully
    // round at any label length.
    val shape = RoundedCornerShape(50)
    // Selected borders in the container tint; unselected in a neutral outline.
    val borderColor =
        if (selected) {
            // Matching the selected fill color makes the 1dp border blend into the container, so
            // only unselected chips show a visible ring.
            MaterialTheme.colorScheme.primaryContainer
        } else {
            MaterialTheme.colorScheme.outlineVariant
        }
    FilterChip(
        selected = selected,
        onClick = onClick,
        label = {
            // Cap and ellipsize the label so a very long tag cannot widen the pill indefinitely.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null leading value drops both the text and the 5dp spacer, so the label sits
                // flush with no stray gap.
                if (leading != null) {
                    Text(
                        text = leading,
                        style = MaterialTheme.typography.labelMedium,
                    )
                    Spacer(Modifier.width(5.dp))
                }
                // Only the label is capped at 168dp, so a leading value adds its width plus 5dp
                // beyond that cap.
                Text(
                    text = label,
                    modifier = Modifier.widthIn(max = 168.dp),
                    style = MaterialTheme.typography.labelMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        },
        modifier = modifier.semantics { testTag = tag },
        shape = shape,
        colors =
            FilterChipDefaults.filterChipColors(
                // Unselected: muted ink.
                labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
                // Selected: soft container tint with primary ink.
                selectedContainerColor = MaterialTheme.colorScheme.primaryContainer,
                selectedLabelColor = MaterialTheme.colorScheme.primary,
            ),
        border = BorderStroke(1.dp, borderColor),
    )
}
