/*
 * Builds the chat background settings screen: a live preview, then controls for the background
 * kind, pattern and colour, or photo brightness and blur. Every choice is reported through
 * ChatBackgroundCallbacks, and the screen never changes the ChatBackground it is given; it only
 * redraws when the caller passes a new one. The one exception is photo brightness, which is held
 * as state at screen level so the preview follows the slider while it is dragged. The value is
 * only reported when the drag ends. In room-scoped mode, two chips let the chat follow the default
 * background or keep its own, and the choice controls are hidden while it follows the default.
 */
package de.quavilin.pikopop.chatbackground

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp

import de.quavilin.pikopop.core.designsystem.ChatBackdropLegibility
import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.designsystem.ChatPattern
import de.quavilin.pikopop.core.designsystem.ChatPhoto
import de.quavilin.pikopop.core.designsystem.ChatSwatch
import de.quavilin.pikopop.core.designsystem.backdropPill
import de.quavilin.pikopop.core.designsystem.LocalBackdropPill
import de.quavilin.pikopop.core.designsystem.pikoMonoTextStyle
import de.quavilin.pikopop.core.designsystem.PikoShapes
import de.quavilin.pikopop.core.designsystem.component.ChatPatternBackdrop
import de.quavilin.pikopop.core.media.ChatBackdrop

/**
 * Test tags for the back button and the two room source chips.
 */
const val CHAT_BACKGROUND_BACK_TAG = "chat-background-back"
const val CHAT_BACKGROUND_DEFAULT_TAG = "chat-background-default"
const val CHAT_BACKGROUND_OWN_TAG = "chat-background-own"

/**
 * Builds each kind chip's test tag from the enum name, for example Photo gives
 * "chat-background-photo".
 */
fun chatBackgroundKindTag(kind: ChatBackgroundKind): String = "chat-background-${kind.name.lowercase()}"

/**
 * Lays out the whole screen in one scrolling column. `roomScoped` and `followsDefault` decide
 * which sections appear, and a non-null `problem` adds an error message with a dismiss button.
 */
@Composable
fun ChatBackgroundScreen(
    background: ChatBackground,
    roomScoped: Boolean,
    followsDefault: Boolean,
    preparing: Boolean,
    problem: String?,
    callbacks: ChatBackgroundCallbacks,
    modifier: Modifier = Modifier,
) {
    val photo = background.photo
    // Keyed on the photo's path and stored brightness, so picking another photo or saving a new
    // value resets the state to the stored value. Without a photo it starts at 0f. Dragging
    // changes only this state until the caller stores the value and the key changes.
    val brightness = remember(photo?.path, photo?.brightness) { mutableFloatStateOf(photo?.brightness ?: 0f) }
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        TextButton(
            onClick = callbacks.onBack,
            modifier = Modifier.semantics { testTag = CHAT_BACKGROUND_BACK_TAG },
        ) { Text("Zurück") }

        Text(
            "Chat-Hintergrund",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.headlineSmall,
        )
        if (roomScoped) {
            Text(
                "Nur für diesen Chat",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The preview gets the live brightness, not the stored one, so it moves with the slider
        // before the value is saved.
        ChatBackgroundPreview(background, brightness.floatValue)
        if (roomScoped) {
            RoomSource(followsDefault = followsDefault, callbacks = callbacks)
        }
        // A room that follows the default shows only this hint. The global screen and a room with
        // its own background show the full choices.
        if (roomScoped && followsDefault) {
            Text(
                "Dieser Chat zeigt den Hintergrund aus Erscheinungsbild. Wähle „Eigener Hintergrund“, um ihn nur hier zu ändern.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            Choices(
                background = background,
                preparing = preparing,
                brightness = brightness.floatValue,
                onBrightnessChanged = { brightness.floatValue = it },
                callbacks = callbacks,
            )
        }
        // Shown only while the caller passes a message. Tapping OK reports the dismissal, and the
        // caller decides when the message goes away.
        problem?.also { message ->
            Text(
                message,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(onClick = callbacks.onProblemDismissed) { Text("OK") }
        }
        // The footer wording depends only on `roomScoped`.
        Text(
            when {
                roomScoped -> "Der eigene Hintergrund gilt nur für diesen Chat und bleibt auf diesem Gerät. " +
                    "Beim Abmelden wird er gelöscht."
                else -> "Der Hintergrund gilt für alle Chats ohne eigenen Hintergrund und bleibt auf diesem Gerät. " +
                    "Beim Abmelden wird er gelöscht."
            },
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

@Composable
private fun RoomSource(followsDefault: Boolean, callbacks: ChatBackgroundCallbacks) {
    SectionTitle("Dieser Chat zeigt")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        FilterChip(
            selected = followsDefault,
            onClick = callbacks.onDefaultChosen,
            modifier = Modifier.semantics { testTag = CHAT_BACKGROUND_DEFAULT_TAG },
            shape = MaterialTheme.shapes.small,
            label = { Text("Standardhintergrund") },
        )
        FilterChip(
            selected = !followsDefault,
            onClick = callbacks.onOwnChosen,
            modifier = Modifier.semantics { testTag = CHAT_BACKGROUND_OWN_TAG },
            shape = MaterialTheme.shapes.small,
            label = { Text("Eigener Hintergrund") },
        )
    }
}

@Composable
private fun Choices(
    background: ChatBackground,
    preparing: Boolean,
    brightness: Float,
    onBrightnessChanged: (Float) -> Unit,
    callbacks: ChatBackgroundCallbacks,
) {
    val photo = background.photo
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        SectionTitle("Hintergrund")
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per ChatBackgroundKind entry. When Photo is chosen and no photo exists yet,
            // the kind is reported first and then the picker is requested, so the user is not left
            // on an empty photo section.
            ChatBackgroundKind.entries.forEach { kind ->
                FilterChip(
                    selected = background.kind == kind,
                    onClick = {
                        callbacks.onKindChosen(kind)
                        if (kind == ChatBackgroundKind.Photo && photo == null) callbacks.onPhotoRequested()
                    },
                    modifier = Modifier.semantics { testTag = chatBackgroundKindTag(kind) },
                    shape = MaterialTheme.shapes.small,
                    label = { Text(kind.label, style = MaterialTheme.typography.labelLarge) },
                )
            }
        }
        // Only the section for the current kind is shown, and None adds nothing below the chips.
        when (background.kind) {
            ChatBackgroundKind.None -> Unit
            ChatBackgroundKind.Pattern -> PatternChoices(background, callbacks)
            ChatBackgroundKind.Photo -> PhotoChoices(
                photo = photo,
                preparing = preparing,
                brightness = brightness,
                onBrightnessChanged = onBrightnessChanged,
                onBrightnessChosen = callbacks.onBrightnessChosen,
                onBlurChosen = callbacks.onBlurChosen,
                onPhotoRequested = callbacks.onPhotoRequested,
            )
        }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(
        text,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * A miniature conversation showing the chosen background behind sample bubbles and labels.
 */
@Composable
private fun ChatBackgroundPreview(background: ChatBackground, brightness: Float) {
    val colors = MaterialTheme.colorScheme
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(260.dp)
            .clip(PikoShapes.large)
            .background(colors.surface)
            .border(1.dp, colors.outline, PikoShapes.large),
    ) {
        // Fills the box behind the sample content, with the brightness override applied.
        ChatBackdrop(background, Modifier.matchParentSize(), brightness)
        // Works out one pill colour from the current background and the surface. The "Piko" and
        // "Gelesen" labels use it through backdropPill so they stay readable on any backdrop.
        // "Heute" uses the surfaceVariant colour instead.
        CompositionLocalProvider(
            LocalBackdropPill provides ChatBackdropLegibility.pillColor(background, colors.surface),
        ) {
            // Read back inside the provider so the value matches what was just provided.
            val pill = LocalBackdropPill.current
            Column(
                modifier = Modifier.fillMaxSize().padding(12.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                Text(
                    "Heute",
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .clip(CircleShape)
                        .background(colors.surfaceVariant)
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = colors.onSurfaceVariant,
                    style = pikoMonoTextStyle,
                )
                Text(
                    "Piko",
                    modifier = Modifier.padding(start = 6.dp).backdropPill(pill),
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                PreviewBubble("Hallo! Wie gefällt dir der neue Hintergrund?", own = false)
                PreviewBubble("Richtig gut, alles gut lesbar 🎉", own = true,
                    modifier = Modifier.align(Alignment.End))
                Text(
                    "Gelesen",
                    modifier = Modifier.align(Alignment.End).padding(end = 6.dp).backdropPill(pill),
                    color = colors.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

@Composable
private fun PreviewBubble(text: String, own: Boolean, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.colorScheme
    Text(
        text,
        modifier = modifier
            .fillMaxWidth(0.8f)
            .clip(
                if (own) RoundedCornerShape(16.dp, 16.dp, 6.dp, 16.dp)
                else RoundedCornerShape(16.dp, 16.dp, 16.dp, 6.dp),
            )
            .background(if (own) colors.primary else colors.tertiaryContainer)
            .padding(horizontal = 11.dp, vertical = 7.dp),
        color = if (own) colors.onPrimary else colors.onTertiaryContainer,
        style = MaterialTheme.typography.bodyMedium,
    )
}

@Composable
private fun PatternChoices(background: ChatBackground, callbacks: ChatBackgroundCallbacks) {
    val colors = MaterialTheme.colorScheme
    // The theme counts as dark when its surface luminance is below 0.5, and markColor uses this to
    // adjust swatch colours to the theme.
    val dark = colors.surface.luminance() < 0.5f
    // Computed once from the selected swatch, so every pattern thumbnail is drawn in the colour
    // currently chosen.
    val mark = background.swatch.markColor(colors, dark)
    SectionTitle("Muster")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        ChatPattern.entries.forEach { pattern ->
            val selected = background.pattern == pattern
            Column(
                modifier = Modifier
                    .clip(PikoShapes.medium)
                    .selectable(selected, role = Role.RadioButton) { callbacks.onPatternChosen(pattern) }
                    .padding(4.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(PikoShapes.medium)
                        .background(colors.surface)
                        .border(
                            if (selected) 3.dp else 1.dp,
                            if (selected) colors.primary else colors.outline,
                            PikoShapes.medium,
                        ),
                ) {
                    ChatPatternBackdrop(pattern, mark, Modifier.matchParentSize())
                }
                Spacer(Modifier.height(4.dp))
                Text(pattern.label, color = colors.onSurface, style = MaterialTheme.typography.labelSmall)
            }
        }
    }

    SectionTitle("Farbe")
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Each circle is filled with its own swatch's mark colour, unlike the pattern thumbnails,
        // which all use the selected swatch.
        ChatSwatch.entries.forEach { swatch ->
            val selected = background.swatch == swatch
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(swatch.markColor(colors, dark))
                    .border(
                        if (selected) 3.dp else 1.dp,
                        if (selected) colors.onSurface else colors.outline,
                        CircleShape,
                    )
                    .selectable(selected, role = Role.RadioButton) { callbacks.onSwatchChosen(swatch) }
                    .semantics { contentDescription = swatch.label },
            )
        }
    }
}

@Composable
private fun PhotoChoices(
    photo: ChatPhoto?,
    preparing: Boolean,
    brightness: Float,
    onBrightnessChanged: (Float) -> Unit,
    onBrightnessChosen: (Float) -> Unit,
    onBlurChosen: (Float) -> Unit,
    onPhotoRequested: () -> Unit,
) {
    SectionTitle("Foto")
    // While a photo is being prepared, a spinner is shown and the picker button is disabled, so a
    // second pick cannot start.
    if (preparing) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            Text(
                "Foto wird vorbereitet …",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
    OutlinedButton(
        onClick = onPhotoRequested,
        modifier = Modifier.fillMaxWidth(),
        enabled = !preparing,
        shape = MaterialTheme.shapes.medium,
    ) {
        Text(
            text = if (photo == null) "Foto aus der Galerie wählen" else "Anderes Foto wählen",
            style = MaterialTheme.typography.labelLarge,
        )
    }
    // With no photo there is nothing to adjust, so the function stops after the button.
    if (photo == null) return

    // Blur exists only in this state and is not passed to the preview. It resets when the stored
    // photo path or blur changes.
    val blur = remember(photo.path, photo.blur) { mutableFloatStateOf(photo.blur) }
    // The value as last changed, so a change that ends in the same frame saves the new value.
    val changedBrightness = remember(brightness) { mutableFloatStateOf(brightness) }
    SectionTitle("Helligkeit")
    // Each drag step updates the screen-level brightness, so the preview redraws. The value is
    // only reported through onBrightnessChosen when the drag finishes.
    Slider(
        value = brightness,
        onValueChange = {
            changedBrightness.floatValue = it
            onBrightnessChanged(it)
        },
        onValueChangeFinished = { onBrightnessChosen(changedBrightness.floatValue) },
        valueRange = ChatPhoto.BRIGHTNESS_RANGE,
        modifier = Modifier.semantics { contentDescription = "Helligkeit" },
        steps = 0,
    )
    SliderEnds("Dunkler", "Heller")

    SectionTitle("Unschärfe")
    // Unlike brightness, blur is reported only when the drag ends, and intermediate values stay
    // local. With `steps = 0` the slider moves freely within BLUR_RANGE.
    Slider(
        value = blur.floatValue,
        onValueChange = { blur.floatValue = it },
        onValueChangeFinished = { onBlurChosen(blur.floatValue) },
        valueRange = ChatPhoto.BLUR_RANGE,
        modifier = Modifier.semantics { contentDescription = "Unschärfe" },
        steps = 0,
    )
    SliderEnds("Scharf", "Weich")
}

@Composable
private fun SliderEnds(start: String, end: String) = Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top,
) {
    Text(
        start,
        modifier = Modifier.weight(1f),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
    Text(end, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
}
