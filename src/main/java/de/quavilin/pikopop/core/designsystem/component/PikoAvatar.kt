/*
 * Round avatar. It draws an uppercase initial on primaryContainer and layers an optional Coil
 * image over it in the same clipped box, so the letter shows until the image paints over it.
 */
package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage

/**
 * A round avatar: the initial of [name] on the accent colour, covered by [image] (any Coil model,
 * such as an MxcImage) once it has loaded.
 */
@Composable
fun PikoAvatar(
    name: String,
    modifier: Modifier = Modifier,
    image: Any? = null,
    size: Dp = 38.dp,
) {
    Box(
        modifier = modifier.size(size).clip(CircleShape).background(MaterialTheme.colorScheme.primaryContainer),
        contentAlignment = Alignment.Center,
    ) {
        // Example: " @alice " is trimmed to "@alice", leading sigils are stripped to "alice",
        // giving "A". An empty name, or one made only of sigils such as "@#", gives "?".
        val initial = name.trim().trimStart('@', '#', '!').firstOrNull()?.uppercase() ?: "?"
        // Letter size scales with the avatar: at the default 38.dp it is 15.96.sp.
        Text(initial, color = MaterialTheme.colorScheme.onPrimaryContainer, fontSize = (size.value * 0.42f).sp)
        // Drawn after the Text, so it sits on top and is cropped to fill the circle.
        if (image != null) {
            AsyncImage(model = image, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}
