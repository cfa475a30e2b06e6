/*
 * Renders a bottom sheet with a room's details from a RoomDetailsUiState that the caller owns: a
 * loading or failure note, or, once ready, a scrolling list with an editable or read-only name and
 * topic, a save button, per-room settings rows and the member list. Every edit, toggle and
 * navigation is reported upward through callbacks. Apart from the sheet's own expansion state
 * these composables keep no state, so a change only shows once the caller passes in new values.
 * RoomDetailsSheet decides which settings rows exist and hands them to ReadyDetails as composable
 * slots, and ReadyDetails fixes their order in the list. MemberRow is public and draws one
 * participant.
 */
package de.quavilin.pikopop.feature.timeline

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.ChatBackground
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.component.PikoButton
import de.quavilin.pikopop.core.designsystem.component.PikoListItem
import de.quavilin.pikopop.core.designsystem.PikoShapes
import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.model.RoomMemberProfile
import de.quavilin.pikopop.core.media.ChatBackdrop
import de.quavilin.pikopop.core.media.MatrixAvatar

/**
 * The label the room-details entry is offered under.
 */
const val ROOM_DETAILS_LABEL = "Rauminfo anzeigen"

/**
 * Shows a room's state (its name, topic and the people in it) and, where allowed, lets the user
 * edit name and topic in place. The sheet takes about 80 % of the screen's height; with the
 * software keyboard open, the content lifts so the save action stays reachable.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RoomDetailsSheet(
    state: RoomDetailsUiState,
    onNameChanged: (String) -> Unit,
    onTopicChanged: (String) -> Unit,
    onSave: () -> Unit,
    onDismiss: () -> Unit,
    onMediaRequested: () -> Unit,
    background: ChatBackground,
    backgroundIsOwn: Boolean,
    onBackgroundRequested: () -> Unit,
    /** This account's "Favorite" tag on the room; null leaves the row out. */
    favourite: Boolean?,
    onFavouriteToggled: () -> Unit,
    /** This room's save-to-gallery mode; null leaves the row out. */
    autoSave: RoomAutoSave?,
    onAutoSaveChosen: (RoomAutoSave) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Dismissal by swipe, scrim tap or back goes to onDismiss. With partial expansion skipped, the
    // sheet opens straight to its full content height instead of stopping halfway.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        modifier = modifier,
        // One detent: the content brings its own bounded height.
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = MaterialTheme.colorScheme.surface,
    ) {
        when (state) {
            // Loading and Failed each show a single line of text in place of the list, so the
            // settings rows and members appear only in the Ready state.
            RoomDetailsUiState.Loading ->
                SheetNote(text = "Wird gelesen …", color = MaterialTheme.colorScheme.onSurfaceVariant)

            is RoomDetailsUiState.Failed ->
                SheetNote(text = state.reason, color = MaterialTheme.colorScheme.error)

            is RoomDetailsUiState.Ready ->
                ReadyDetails(
                    ready = state,
                    onNameChanged = onNameChanged,
                    onTopicChanged = onTopicChanged,
                    onSave = onSave,
                    onMediaRequested = onMediaRequested,
                    backgroundEntry = { BackgroundEntry(background, backgroundIsOwn, onBackgroundRequested) },
                    favouriteEntry = {
                        if (favourite != null) {
                            // The switch's value comes from the favourite parameter, while whether
                            // a save is in flight comes from the Ready state. The two are supplied
                            // separately and can change independently.
                            FavouriteEntry(favourite, state.favouriteSaving, onFavouriteToggled)
                        }
                    },
                    autoSaveEntry = {
                        if (autoSave != null) AutoSaveEntry(autoSave, onAutoSaveChosen)
                    },
                )
        }
    }
}

/**
 * Full-width text with fixed padding, used for both the loading note and the failure reason; the
 * caller picks the colour that tells them apart.
 */
@Composable
private fun SheetNote(text: String, color: androidx.compose.ui.graphics.Color) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 24.dp),
        color = color,
        style = MaterialTheme.typography.bodyMedium,
    )
}

/**
 * Lays out the Ready state as one scrolling list. The three slot lambdas let the caller decide
 * whether those rows draw anything, and an empty slot still occupies its list item with no
 * content.
 */
@Composable
private fun ReadyDetails(
    ready: RoomDetailsUiState.Ready,
    onNameChanged: (String) -> Unit,
    onTopicChanged: (String) -> Unit,
    onSave: () -> Unit,
    onMediaRequested: () -> Unit,
    backgroundEntry: @Composable () -> Unit,
    favouriteEntry: @Composable () -> Unit,
    autoSaveEntry: @Composable () -> Unit,
) {
    // Modifier order matters here. The height is first fixed at SHEET_HEIGHT_FRACTION of the space
    // the sheet offers, so 700 dp available gives a 560 dp list. The keyboard inset is then padded
    // off inside that height, so the list shrinks instead of the sheet growing.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(SHEET_HEIGHT_FRACTION)
            .imePadding()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        contentPadding = PaddingValues(bottom = 20.dp),
    ) {
        item {
            Text(
                text = "Rauminfo",
                style = MaterialTheme.typography.titleLarge,
            )
        }
        // details.canEditName picks the branch. The editable field shows and reports nameDraft,
        // while the read-only branch shows nameOnScreen, which is a separate field of the state.
        item {
            if (ready.details.canEditName) {
                OutlinedTextField(
                    value = ready.nameDraft,
                    onValueChange = onNameChanged,
                    label = { Text("Raumname") },
                    placeholder = { Text("Name des Raums") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                LabelledValue(label = "Raumname", value = ready.nameOnScreen)
            }
        }
        item {
            // The topic follows the same editable or read-only split. The field grows from two to
            // five lines and scrolls within itself once the text needs more.
            if (ready.details.canEditTopic) {
                OutlinedTextField(
                    value = ready.topicDraft,
                    onValueChange = onTopicChanged,
                    label = { Text("Beschreibung") },
                    placeholder = { Text("Worum geht es hier?") },
                    minLines = 2,
                    maxLines = 5,
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                LabelledValue(label = "Beschreibung", value = ready.topicOnScreen)
            }
        }
        // The hint and the problem each get their own item that renders nothing when the value is
        // null, so the save button and every item after it keep the same item indexes.
        item {
            ready.permissionHint?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        item {
            ready.problem?.let {
                Text(
                    text = it,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Whether a tap is possible and whether the pending text shows both come straight from
        // canSave and saving in the state; the button adds no logic of its own.
        item {
            PikoButton(
                text = "Speichern",
                onClick = onSave,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp, bottom = 4.dp),
                enabled = ready.canSave,
                pending = ready.saving,
                pendingText = "wird gespeichert …",
            )
        }
        // The settings rows follow the save button in a fixed order: favourite, media, background,
        // then auto-save. Favourite and auto-save draw nothing when RoomDetailsSheet was given
        // null for them.
        item {
            favouriteEntry()
        }
        item {
            // The shared media of the room, as its own surface.
            MediaEntry(onMediaRequested)
        }
        item {
            backgroundEntry()
        }
        item {
            autoSaveEntry()
        }
        item {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = ready.participantsLabel,
                    style = MaterialTheme.typography.titleSmall,
                )
            }
        }
        // Members are keyed by userId so a row keeps its identity and scroll position as the list
        // changes. LazyColumn requires these keys to be unique and throws when two participants
        // share a userId.
        items(ready.participants, key = { it.userId }) { member ->
            MemberRow(member)
        }
    }
}

/** The room's shared media as its own list row. */
@Composable
private fun MediaEntry(onMediaRequested: () -> Unit) {
    // The divider above separates this row from the favourite switch. The empty 28 dp leading box
    // matches the size of the background swatch, so both rows reserve the same leading space.
    Column {
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        PikoListItem(
            onClick = onMediaRequested,
            leading = { Box(modifier = Modifier.size(28.dp)) },
        ) {
            Text(
                text = "Medien",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * This chat's own wallpaper as a row that opens the picker; the swatch previews what the chat
 * will show.
 */
@Composable
private fun BackgroundEntry(
    background: ChatBackground,
    backgroundIsOwn: Boolean,
    onBackgroundRequested: () -> Unit,
) {
    val colors = MaterialTheme.colorScheme
    PikoListItem(
        onClick = onBackgroundRequested,
        leading = {
            Box(
                modifier = Modifier
                    .size(28.dp)
                    .clip(PikoShapes.small)
                    .background(colors.surface)
                    .border(
                        width = 1.dp,
                        color = colors.outline,
                        shape = PikoShapes.small,
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                // The box is clipped to the small shape before the backdrop draws, so the preview
                // fills the 28 dp swatch but keeps its rounded corners. matchParentSize sizes it
                // to the box without letting it make the box grow.
                ChatBackdrop(background, Modifier.matchParentSize())
            }
        },
    ) {
        Text(
            text = "Chat-Hintergrund",
            color = colors.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        // The subtitle only says where the shown background comes from: a chat-specific choice
        // when backgroundIsOwn is true, otherwise the one chosen in the appearance settings.
        Text(
            text = if (backgroundIsOwn) {
                "Eigener Hintergrund für diesen Chat"
            } else {
                "Wie in Erscheinungsbild gewählt"
            },
            color = colors.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The per-room save-to-gallery choice, one chip per [RoomAutoSave] mode.
 */
@Composable
private fun AutoSaveEntry(save: RoomAutoSave, onChosen: (RoomAutoSave) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(
            text = "Empfangene Bilder in der Galerie speichern",
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One chip per enum entry, in declaration order, so a new RoomAutoSave value gets a
            // chip with no change here. Its label and test tag still come from RoomDetailsTexts.
            for (option in RoomAutoSave.entries) {
                // Only the chip equal to save is shown as selected. Tapping any chip, including
                // the selected one, calls onChosen with that option, so repeated choices also
                // reach the caller.
                FilterChip(
                    selected = save == option,
                    onClick = { onChosen(option) },
                    label = {
                        Text(
                            text = RoomDetailsTexts.autoSaveLabel(option),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                    modifier = Modifier.semantics { testTag = RoomDetailsTexts.autoSaveTag(option) },
                )
            }
        }
        Text(
            text = "„Wie eingestellt“ folgt dem Schalter und dem Gruppenlimit unter Medien",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/**
 * The per-account "Favorite" switch: favourite rooms stand at the top of the room list.
 */
@Composable
private fun FavouriteEntry(favourite: Boolean, saving: Boolean, onToggled: () -> Unit) {
    // Icon, text and switch sit in one row. The text column's weight takes the leftover width,
    // which pushes the switch to the end.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Icon(
            imageVector = if (favourite) PikoIcons.Star else PikoIcons.StarOutline,
            // The switch beside it carries the name; the glyph is decoration.
            contentDescription = null,
            modifier = Modifier.size(22.dp),
            tint = MaterialTheme.colorScheme.primary,
        )
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "Favorit",
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge,
            )
            Text(
                text = "Steht in der Chatliste ganz oben",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // The switch's new value is ignored and onToggled is called without it, so the caller
        // decides the new favourite state. While saving is true the switch is disabled and cannot
        // be flipped again.
        Switch(checked = favourite, onCheckedChange = { onToggled() }, enabled = !saving)
    }
}

/**
 * Read-only counterpart of a text field: a small muted label above the value, used when the name
 * or topic cannot be edited.
 */
@Composable
private fun LabelledValue(label: String, value: String) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(text = label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
        Text(text = value, style = MaterialTheme.typography.bodyMedium)
    }
}

/**
 * Draws one participant: the avatar, the label, an optional second line and an "eingeladen" tag
 * for invited members. The text column's weight pushes the tag to the row's end.
 */
@Composable
fun MemberRow(profile: RoomMemberProfile) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        MatrixAvatar(name = profile.label, avatarUrl = profile.avatarUrl, size = 36.dp)
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = profile.label,
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyMedium,
                // A label that is the Matrix ID is shown in full and clipped, never ellipsized;
                // any other name keeps to one line.
                overflow = if (profile.labelIsTheMatrixId) TextOverflow.Clip else TextOverflow.Ellipsis,
                maxLines = if (profile.labelIsTheMatrixId) Int.MAX_VALUE else 1,
            )
            // The second line is shown only when matrixIdLine is non-null. RoomMemberProfile
            // decides which members have one, not this row.
            profile.matrixIdLine?.let { line ->
                Text(
                    text = line,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // Invited members still appear in the list and are set apart only by this trailing tag.
        if (profile.isInvited) {
            Text(
                text = "eingeladen",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** The fraction of the screen's height the sheet's content takes. */
private const val SHEET_HEIGHT_FRACTION = 0.8f
