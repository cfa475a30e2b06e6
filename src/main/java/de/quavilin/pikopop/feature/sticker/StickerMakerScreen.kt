/*
 * Shows a sticker editor that draws everything from one StickerMakerUiState and sends each user
 * action back through StickerMakerCallbacks. The screen keeps only two kinds of state itself: the
 * pan and zoom values while a gesture runs, and a saveable flag that records the picker has
 * opened. A picked image is staged through OutgoingImageFactory, and only the staged file path
 * goes to onImagePicked. The helper composables below read the same state and callbacks for the
 * canvas, option switches, shortcode and target pack. When state.saved becomes true, the screen
 * calls onSaved and then onClose.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Save
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import de.quavilin.pikopop.core.designsystem.PikoSquircle
import de.quavilin.pikopop.core.media.OutgoingImageFactory
import kotlin.math.roundToInt

/**
 * Test tags for the semantics tree. Each pack button builds its own tag inline: the same
 * target-pack prefix, a hyphen, then the pack id, or "neu" for the new-pack entry.
 */
const val STICKER_MAKER_TAG = "sticker-werkstatt"
const val ANOTHER_IMAGE_TAG = "sticker-anderes-bild"
const val SHORTCODE_FIELD_TAG = "sticker-kuerzel"
const val TARGET_PACK_TAG = "sticker-zielpack"
const val NEW_PACK_NAME_TAG = "sticker-neuer-packname"

/**
 * The Sticker-Werkstatt: pick an image, move and zoom it on the canvas, optionally strip
 * the background and add the white keyline, set a shortcode, save into a pack.
 *
 * On first show the image picker opens by itself ([rememberLauncherForActivityResult]).
 */
@Composable
fun StickerMakerScreen(
    state: StickerMakerUiState,
    callbacks: StickerMakerCallbacks,
    modifier: Modifier = Modifier,
) {
    // The context supplies the content resolver and cache directory that the picker callback needs
    // for staging.
    val context = LocalContext.current
    // A null uri means nothing was chosen, so nothing happens. Staging returns a Result, and only
    // a success reaches onImagePicked; a failed stage makes no callback and leaves the state
    // unchanged.
    val picker =
        rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
            if (uri == null) return@rememberLauncherForActivityResult
            OutgoingImageFactory.stage(context.contentResolver, uri, context.cacheDir)
                .onSuccess { callbacks.onImagePicked(it.filePath) }
        }
    // The auto-open effect and the "Anderes Bild" button share this launcher. ImageOnly keeps
    // videos out of the picker.
    val openPicker: () -> Unit = {
        picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
    }
    // The picker opens once on its own; afterwards the toolbar offers it again.
    var pickerOpened by rememberSaveable { mutableStateOf(false) }
    // This effect runs once each time the screen enters composition. The saveable flag outlives
    // recreation such as a rotation, so the picker does not pop up again. The sourcePath check
    // skips the auto-open when the state already holds an image.
    LaunchedEffect(Unit) {
        if (!pickerOpened && state.sourcePath == null) {
            pickerOpened = true
            openPicker()
        }
    }
    // Once saved, report it and close the maker.
    LaunchedEffect(state.saved) {
        // The effect is keyed on saved, so it runs again whenever saved changes. The check keeps a
        // false value from doing anything. onSaved fires before onClose, so the save is reported
        // before the maker closes.
        if (state.saved) {
            callbacks.onSaved()
            callbacks.onClose()
        }
    }
    // imePadding comes before verticalScroll, so the keyboard shrinks the scroll area and the text
    // fields can still be scrolled into view. The inner padding scrolls together with the content.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(16.dp)
                .semantics { testTag = STICKER_MAKER_TAG },
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = callbacks.onClose) {
                Icon(
                    imageVector = Icons.Rounded.Close,
                    contentDescription = "Schließen",
                    modifier = Modifier.size(20.dp),
                )
            }
            Text(
                "Sticker-Werkstatt",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            // This button only shows once an image is loaded; before that, the auto-opened picker
            // is the entry point.
            if (state.sourcePath != null) {
                TextButton(
                    onClick = openPicker,
                    modifier = Modifier.semantics { testTag = ANOTHER_IMAGE_TAG },
                ) {
                    Text("Anderes Bild")
                }
            }
        }

        Canvas(state, callbacks)

        if (state.busy) {
            // While background removal is pending, its note is shown if there is one. takeIf gives
            // null when nothing is pending, and the elvis operator also covers a null note, so
            // both cases fall back to the generic text.
            BusyRow(state.background.note.takeIf { state.background.pending } ?: "Wird gerechnet …")
        }
        state.sourceProblem?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        state.animationNote?.let {
            Text(
                text = it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The animation switch only appears when animationAvailable is true. While animated is on,
        // the background and keyline switches below are disabled, as the hint says.
        if (state.animationAvailable) {
            OptionRow(
                title = "Animation behalten",
                hint = "Zuschnitt, Hintergrund und Rand gehen nur ohne Animation",
                checked = state.animated,
                enabled = !state.busy,
                onToggle = callbacks.onAnimationToggled,
            )
        }
        // This switch needs two things: background removal must be available, and the sticker must
        // not be animated. A note from the state replaces the default hint.
        OptionRow(
            title = "Hintergrund entfernen",
            hint = state.background.note ?: "Auf dem Gerät, ML Kit",
            checked = state.background.applied,
            enabled = state.background.available && !state.animated,
            onToggle = callbacks.onBackgroundToggled,
        )
        // The keyline switch is enabled whenever the sticker is not animated. A keylineNote, when
        // present, replaces the default hint.
        OptionRow(
            title = "Weißer Rand",
            hint = state.keylineNote ?: "12 px Kontur",
            checked = state.keyline,
            enabled = !state.animated,
            onToggle = callbacks.onKeylineToggled,
        )
        ShortcodeRow(state, callbacks)
        TargetPackRow(state, callbacks)
        state.limitBreach?.let {
            Text(
                it,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
        // The failure stays on screen until the presenter clears it. OK only reports the
        // acknowledgement through onErrorAcknowledged.
        state.failure?.let {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                    modifier = Modifier.weight(1f),
                )
                TextButton(onClick = callbacks.onErrorAcknowledged) { Text("OK") }
            }
        }
        // canSave comes straight from the state; this screen adds no checks of its own before
        // onSave.
        Button(
            onClick = callbacks.onSave,
            enabled = state.canSave,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Icon(Icons.Rounded.Save, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(8.dp))
            Text("Als Sticker speichern")
        }
    }
}

@Composable
private fun BusyRow(message: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        CircularProgressIndicator(modifier = Modifier.size(14.dp), strokeWidth = 2.dp)
        Spacer(Modifier.width(8.dp))
        Text(
            message,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

@Composable
private fun Canvas(
    state: StickerMakerUiState,
    callbacks: StickerMakerCallbacks,
) {
    // The gesture state is local; every change is reported through onGesture. A new image starts
    // it over, as the presenter does.
    var scale by remember(state.sourcePath) { mutableFloatStateOf(1f) }
    var offsetX by remember(state.sourcePath) { mutableIntStateOf(0) }
    var offsetY by remember(state.sourcePath) { mutableIntStateOf(0) }
    Box(
        modifier =
            Modifier
                .fillMaxWidth()
                .height(220.dp)
                .clip(MaterialTheme.shapes.medium)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .pointerInput(state.sourcePath, state.animated) {
                    // pointerInput is keyed on sourcePath and animated, so the gesture block
                    // restarts when either one changes. For an animated sticker it returns at once
                    // and no gestures are detected.
                    if (state.animated) return@pointerInput
                    // Each event multiplies the scale by the zoom factor and clamps it to 1..8;
                    // for example, 6 × 1.5 = 9 clamps to 8. Pan is rounded to whole pixels: a pan
                    // of (10.4, -3.6) subtracts 10 from offsetX and adds 4 to offsetY. The
                    // callback receives the running totals, not per-event deltas.
                    detectTransformGestures { _, pan, zoom, _ ->
                        scale = (scale * zoom).coerceIn(1f, 8f)
                        // The offset runs against the finger's pan.
                        offsetX -= pan.x.roundToInt()
                        offsetY -= pan.y.roundToInt()
                        callbacks.onGesture(scale, offsetX, offsetY)
                    }
                },
        contentAlignment = Alignment.Center,
    ) {
        // A null preview shows the prompt. Otherwise the preview model goes to AsyncImage at a
        // fixed 180 dp, clipped to the squircle shape.
        when (val preview = state.preview) {
            null ->
                Text(
                    "Wähl ein Bild",
                    style = MaterialTheme.typography.bodyMedium,
                )
            else ->
                AsyncImage(
                    model = preview,
                    contentDescription = "Sticker-Werkstatt",
                    modifier =
                        Modifier
                            .size(180.dp)
                            .clip(PikoSquircle),
                )
        }
        // A positive edge gates the dimensions and size label, which sits over the bottom of the
        // canvas.
        if (state.edge > 0) {
            Text(
                "${state.width} × ${state.height} · ${state.sizeBytes / 1024} KB",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.align(Alignment.BottomCenter).padding(6.dp),
            )
        }
    }
}

@Composable
private fun OptionRow(
    title: String,
    hint: String,
    checked: Boolean,
    enabled: Boolean,
    onToggle: () -> Unit,
) {
    // The title and hint are merged into one content description, so a screen reader reads both
    // for the row.
    Row(
        modifier = Modifier.fillMaxWidth().semantics { contentDescription = "$title, $hint" },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            Text(
                hint,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The Switch ignores its new value and only calls onToggle. The presenter decides the
        // result, and the switch moves only when state sends back a changed checked.
        Switch(checked = checked, onCheckedChange = { onToggle() }, enabled = enabled)
    }
}

/**
 * The pack choice: an existing pack, or a new one named here.
 */
@Composable
private fun TargetPackRow(
    state: StickerMakerUiState,
    callbacks: StickerMakerCallbacks,
) {
    Column {
        // This is the pack size after the save. For example, a pack holding 11 stickers reads "11
        // → 12".
        val landingCount = state.targetPackCount + 1
        Text(
            "Zu Pack hinzufügen: ${state.targetPackLabel} · ${state.targetPackCount} → $landingCount",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FlowRow(modifier = Modifier.fillMaxWidth()) {
            for (pack in state.targets) {
                // A null packId stands for the new-pack entry. It counts as selected when
                // selectedTargetPackId is also null, and its test tag ends in "neu".
                val selected = pack.packId == state.selectedTargetPackId
                TextButton(
                    onClick = { callbacks.onTargetPackChosen(pack.packId) },
                    modifier = Modifier.semantics { testTag = "sticker-zielpack-${pack.packId ?: "neu"}" },
                ) {
                    Text(
                        text = if (selected) "• ${pack.label}" else pack.label,
                        style = MaterialTheme.typography.labelMedium,
                        color =
                            if (selected) {
                                MaterialTheme.colorScheme.primary
                            } else {
                                MaterialTheme.colorScheme.onSurfaceVariant
                            },
                    )
                }
            }
        }
        // The name field appears only while the new-pack entry (null id) is selected.
        if (state.selectedTargetPackId == null) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Text("Name des neuen Packs", style = MaterialTheme.typography.bodyMedium)
                // The field is controlled: it shows state.newPackName, and each edit goes to
                // onNewPackNameChanged. Text only changes if the state comes back updated.
                BasicTextField(
                    value = state.newPackName,
                    onValueChange = callbacks.onNewPackNameChanged,
                    singleLine = true,
                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                    textStyle = androidx.compose.ui.text.TextStyle(color = MaterialTheme.colorScheme.onSurface),
                    modifier = Modifier.weight(1f).padding(start = 8.dp).semantics { testTag = NEW_PACK_NAME_TAG },
                )
            }
        }
    }
}

@Composable
private fun ShortcodeRow(
    state: StickerMakerUiState,
    callbacks: StickerMakerCallbacks,
) {
    Column {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Kürzel", style = MaterialTheme.typography.bodyMedium)
            // The shortcode field works the same way: each keystroke is passed to
            // onShortcodeChanged, and the field shows whatever shortcode the state then holds.
            BasicTextField(
                value = state.shortcode,
                onValueChange = callbacks.onShortcodeChanged,
                singleLine = true,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                textStyle = androidx.compose.ui.text.TextStyle(color = MaterialTheme.colorScheme.onSurface),
                modifier = Modifier.weight(1f).padding(start = 8.dp).semantics { testTag = SHORTCODE_FIELD_TAG },
            )
        }
        // The shortcode problem text sits directly under the field and appears only while the
        // state has one.
        state.shortcodeProblem?.let {
            Text(
                it,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}
