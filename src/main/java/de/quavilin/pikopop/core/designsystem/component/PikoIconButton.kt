package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Semi-transparent black container used by [PikoIconTone.Overlay]. */
private val overlayContainer = Color(0x73000000)

/** Near-white glyph color used by [PikoIconTone.Overlay]. */
private val overlayInk = Color(0xFFF5F5F5)

/**
 * Icon-only button that always carries a content description.
 *
 * Default geometry: a 40dp touch target holding a container 4dp smaller than
 * the touch target, clipped to the medium shape, with a 19dp icon. [touchSize]
 * and [iconSize] can be overridden for larger buttons.
 */
@Composable
fun PikoIconButton(
    icon: ImageVector,
    contentDescription: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    tone: PikoIconTone = PikoIconTone.Chip,
    touchSize: Dp = 40.dp,
    iconSize: Dp = 19.dp,
) {
    // This when has no else branch, so adding a tone to PikoIconTone fails to compile until it is
    // given a container color here.
    val containerColor = when (tone) {
        PikoIconTone.Chip -> MaterialTheme.colorScheme.surfaceVariant
        PikoIconTone.Accent -> MaterialTheme.colorScheme.primary
        PikoIconTone.Ghost -> Color.Transparent
        PikoIconTone.Overlay -> overlayContainer
    }

    // Ghost falls into else and shares Chip's ink. Unlike the when above, a newly added tone lands
    // here silently instead of failing to compile.
    val contentColor = when (tone) {
        PikoIconTone.Accent -> MaterialTheme.colorScheme.onPrimary
        PikoIconTone.Overlay -> overlayInk
        else -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    IconButton(
        onClick = onClick,
        modifier = modifier
            .size(touchSize)
            .semantics { this.contentDescription = contentDescription },
    ) {
        // The container is 4dp smaller than the touch target, so the default 40dp gives a 36dp
        // container. touchSize must stay above 4dp for the container to have a size.
        Box(
            modifier = Modifier
                .size(touchSize - 4.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(containerColor),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null, // the button's semantics carry the label
                modifier = Modifier.size(iconSize),
                tint = contentColor,
            )
        }
    }
}
