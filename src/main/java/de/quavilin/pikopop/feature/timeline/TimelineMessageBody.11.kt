package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.MessageContent

@Composable
private fun LocationBody(
    location: MessageContent.Location,
    color: Color,
    onOpen: () -> Unit,
) {
    val item = remember(location) { LocationItem.of(location) }
    // Keyed on location, so LocationItem.of runs again only when a different location arrives, not
    // on every recomposition.
    val modifier = if (item.openable) {
        // The clip comes before clickable so the press ripple stays inside the small shape; a
        // location that can't be opened gets no click handler at all.
        Modifier
            .clip(MaterialTheme.shapes.small)
            .clickable(onClick = onOpen)
    } else {
        Modifier
    }

    Row(
        modifier = modifier
            .padding(vertical = 2.dp)
            .semantics(mergeDescendants = true) {
                // The merged row is read as one node using item.description, so the icon below has
                // no description of its own.
                contentDescription = item.description
            },
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = PikoIcons.Location, contentDescription = null,
            modifier = Modifier.size(28.dp), tint = color,
        )
        Column {
            Text(item.title, color = color, style = MaterialTheme.typography.bodyMedium)
            // When coordinates is null, a fixed notice is shown in its place.
            Text(
                item.coordinates ?: "Position nicht lesbar",
                color = color.copy(alpha = 0.75f),
                style = pikoMonoTextStyle,
            )
        }
    }
}

@Composable
private fun PollBody(
    state: PollItemState,
    color: Color,
    onVote: (String) -> Unit,
    onEnd: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text(state.question, color = color, style = MaterialTheme.typography.titleSmall)
        Text(state.rule, color = color.copy(alpha = 0.75f), style = pikoMonoTextStyle)
        // Each row votes with its own id; multiple and canVote are the same for every row.
        state.rows.forEach { row ->
            PollAnswerRow(
                row = row,
                multiple = state.multiple,
                canVote = state.canVote,
                color = color,
                onClick = { onVote(row.id) },
            )
        }
        Text(state.status, color = color.copy(alpha = 0.75f), style = pikoMonoTextStyle)
        if (state.canEnd) TextButton(onClick = onEnd) { Text("Umfrage beenden", color = color) }
    }
}
