package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoShapes

/**
 * The app's filled main action. While [pending] it can't be pressed again and shows a spinner
 * with [pendingText] (or [text] when none is given).
 */
@Composable
fun PikoButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pending: Boolean = false,
    pendingText: String? = null,
) {
    Button(onClick = onClick, modifier = modifier, enabled = enabled && !pending, shape = PikoShapes.large) {
        if (pending) {
            CircularProgressIndicator(Modifier.size(16.dp), color = LocalContentColor.current, strokeWidth = 2.dp)
            Text(pendingText ?: text, modifier = Modifier.padding(start = 8.dp))
        } else {
            Text(text)
        }
    }
}
