package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.matrix.model.MessageContent

// Exposes the voice playback position to accessibility services and lets them seek within 0..1.
internal fun SemanticsPropertyReceiver.voiceSeekSemantics(
    state: String,
    progress: Float,
    onSeek: (Float) -> Unit,
) {
    stateDescription = state
    progressBarRangeInfo = ProgressBarRangeInfo(progress, 0f..1f)
    // Accessibility services may request values outside the range, so they are clamped to 0..1
    // before seeking; the action always reports itself as handled.
    setProgress(label = "Spulen") { value ->
        onSeek(value.coerceIn(0f, 1f))
        true
    }
}

// File attachment row with name, optional size and caption; tapping saves it when savable.
@Composable
private fun FileBody(
    attachment: MessageContent.FileAttachment,
    color: Color,
    onSave: () -> Unit,
) {
    // Keyed on attachment, so the FileItem is rebuilt only when the attachment changes.
    val item = remember(attachment) { FileItem.of(attachment) }
    // Clip comes before clickable so the ripple follows the small shape; rows that cannot be saved
    // get no click target at all.
    val savableModifier =
        if (item.savable) Modifier.clip(MaterialTheme.shapes.small).clickable(onClick = onSave) else Modifier
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = savableModifier
                .padding(vertical = 2.dp)
                .semantics(mergeDescendants = true) { contentDescription = item.description },
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The icon carries no description because the merged row already provides one.
            Icon(PikoIcons.File, contentDescription = null, modifier = Modifier.size(28.dp), tint = color)
            Column(verticalArrangement = Arrangement.Top) {
                Text(item.name, color = color, style = MaterialTheme.typography.bodyMedium)
                item.sizeLabel?.let {
                    Text(
                        it,
                        color = color.copy(alpha = 0.75f),
                        style = pikoMonoTextStyle,
                    )
                }
            }
        }
        // The caption sits outside the row, so it is neither clickable nor merged into its
        // description.
        item.caption?.let { BodyText(it, color) }
    }
}
