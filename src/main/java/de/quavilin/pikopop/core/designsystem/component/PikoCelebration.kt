/*
 * Shows a modal celebration card over a full-screen backdrop tinted with the success color,
 * stacking a decoration line, title, message and full-width button. One remembered Animatable
 * holds the card's scale. A LaunchedEffect keyed on the title drives it from 0.7 to 1 with a
 * bouncy spring, and the Column reads scale.value so every frame redraws the card at the new size.
 * All tints come from LocalPikoStateColors. The button and a dismiss request both call the same
 * callback, so hiding the dialog is left to the caller.
 */
package de.quavilin.pikopop.core.designsystem.component

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import de.quavilin.pikopop.core.designsystem.LocalPikoStateColors
import de.quavilin.pikopop.core.designsystem.PikoSquircle

/**
 * Attached to the card column through semantics, so UI tests can find the card by this string.
 */
public const val CELEBRATION_TAG: String = "piko-celebration"

/**
 * A celebratory dialog whose card "pops" in with a spring scale-in each time the title changes.
 * Tapping the button or dismissing the dialog calls [onAcknowledged].
 */
@Composable
public fun PikoCelebration(
    decoration: String,
    title: String,
    message: String,
    acknowledgement: String,
    onAcknowledged: () -> Unit,
) {
    val stateColors = LocalPikoStateColors.current
    // remember keeps one Animatable across recompositions. Its start value equals the snap target,
    // so the card first appears at 70% size rather than at full size.
    val scale = remember { Animatable(0.7f) }

    // Keyed on title: a new title cancels and restarts this effect. Each run snaps back to 0.7 and
    // then animates toward 1.
    LaunchedEffect(title) {
        // Without this instant reset, a new title arriving mid-bounce would animate from wherever
        // the spring was, for example 1.05, instead of popping again from 0.7.
        scale.snapTo(0.7f)
        // Medium-bouncy damping lets the value overshoot past 1 before it settles, and the low
        // stiffness stretches that settle out.
        scale.animateTo(1f, spring(dampingRatio = Spring.DampingRatioMediumBouncy, stiffness = Spring.StiffnessLow))
    }

    // Full-width dialog so the tinted backdrop can fill the screen around the card.
    Dialog(
        onDismissRequest = onAcknowledged,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The 0.22 alpha keeps the backdrop translucent while it fills the dialog window.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(stateColors.success.copy(alpha = 0.22f)),
            contentAlignment = Alignment.Center,
        ) {
            // Modifier order matters here. The outer 24.dp padding is applied before scale, so the
            // margin is not shrunk. The scale then covers the clip, the card background and the
            // inner padding, so the whole painted card pops together.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(24.dp)
                    .scale(scale.value)
                    .clip(PikoSquircle)
                    .background(stateColors.successContainer)
                    .padding(horizontal = 24.dp, vertical = 32.dp)
                    .semantics { testTag = CELEBRATION_TAG },
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(text = decoration, style = MaterialTheme.typography.displayLarge)
                Spacer(Modifier.height(16.dp))
                Text(
                    text = title,
                    style = MaterialTheme.typography.headlineSmall,
                    color = stateColors.success,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    text = message,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurface,
                    textAlign = TextAlign.Center,
                )
                Spacer(Modifier.height(24.dp))
                // Tapping the button gives the caller the same onAcknowledged event as a dismiss
                // request.
                Button(
                    onClick = onAcknowledged,
                    modifier = Modifier
                        .fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = stateColors.success,
                        contentColor = stateColors.onSuccess,
                    ),
                ) {
                    Text(text = acknowledgement, style = MaterialTheme.typography.labelLarge)
                }
            }
        }
    }
}
