/*
 * Renders the media settings page as stateless Compose UI. Current values arrive as parameters,
 * and every choice leaves through a callback, so the caller owns the state and must pass updated
 * values back before a chip or the switch changes. Video quality chips come from every
 * VideoQuality entry. The auto-save block appears only when settings are supplied, and its
 * member-limit chips appear only while saving is enabled. Small helpers turn each option into
 * display text and a test tag.
 */
package de.quavilin.pikopop.media

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.matrix.AutoSaveSettings
import de.quavilin.pikopop.core.matrix.model.VideoQuality

/** Navigations-Route der Seite „Medien“. */
internal const val MEDIA_SETTINGS_ROUTE = "medien"

/**
 * UI tests find the back button and the auto-save switch through these semantics tags.
 */
internal const val MEDIA_SETTINGS_BACK_TAG = "media-settings-back"
internal const val AUTO_SAVE_SWITCH_TAG = "auto-save-switch"

/** Stufen der Mitgliederzahl-Obergrenze; `null` steht für „alle Räume“. */
internal val AUTO_SAVE_MEMBER_LIMITS: List<Int?> = listOf(5, 10, 20, 50, null)

/**
 * A null limit means no cap, so 20 gives "bis 20 Personen" and null gives "alle Räume".
 */
internal fun memberLimitLabel(limit: Int?): String = if (limit != null) "bis $limit Personen" else "alle Räume"

/**
 * Null becomes "alle", so each list entry gets a distinct tag: 5 gives "auto-save-limit-5" and
 * null gives "auto-save-limit-alle".
 */
internal fun memberLimitTag(limit: Int?): String = "auto-save-limit-${limit ?: "alle"}"

/**
 * The when has no else branch and covers every enum constant, so adding a VideoQuality entry will
 * not compile until it gets a label here.
 */
internal fun videoQualityLabel(quality: VideoQuality): String =
    when (quality) {
        VideoQuality.HD_720 -> "HD 720p"
        VideoQuality.FULL_HD_1080 -> "Full HD 1080p"
    }

/**
 * The tag comes from the constant name, so FULL_HD_1080 gives "video-quality-full_hd_1080" and
 * renaming a constant changes its tag.
 */
internal fun videoQualityTag(quality: VideoQuality): String =
    "video-quality-${quality.name.lowercase()}"

/**
 * Die Medien-Seite der Einstellungen: Videoqualität und die automatische Speicherung
 * empfangener Bilder in der Geräte-Galerie.
 *
 * Der Auto-Save-Block erscheint nur, wenn [autoSave] übergeben wird.
 */
@Composable
fun MediaSettingsScreen(
    quality: VideoQuality,
    onQualityChosen: (VideoQuality) -> Unit,
    autoSave: AutoSaveSettings?,
    onAutoSaveToggled: (Boolean) -> Unit,
    onMemberLimitChosen: (Int?) -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding is applied after verticalScroll, so it belongs to the scrolled content and moves
    // with it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        TextButton(
            onClick = onBack,
            modifier = Modifier.semantics { testTag = MEDIA_SETTINGS_BACK_TAG },
        ) {
            Text("← Einstellungen")
        }
        Text(
            text = "Medien",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = "Videoqualität",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // One full-width chip is shown per enum entry in declaration order, and a chip counts
            // as selected when its option equals quality.
            VideoQuality.entries.forEach { option ->
                FilterChip(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { testTag = videoQualityTag(option) },
                    shape = MaterialTheme.shapes.small,
                    selected = quality == option,
                    onClick = { onQualityChosen(option) },
                    label = {
                        Text(
                            text = videoQualityLabel(option),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                )
            }
        }
        Text(
            text = "Videos werden vor dem Senden auf diese Größe gebracht. " +
                "Kleinere Videos bleiben, wie sie sind.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        // When autoSave is null, the whole section is omitted, including its explanatory text.
        autoSave?.let { AutoSaveSection(it, onAutoSaveToggled, onMemberLimitChosen) }
    }
}

@Composable
private fun AutoSaveSection(
    autoSave: AutoSaveSettings,
    onAutoSaveToggled: (Boolean) -> Unit,
    onMemberLimitChosen: (Int?) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            text = "Empfangene Bilder in der Galerie speichern",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurface,
            modifier = Modifier.weight(1f),
        )
        // The switch does not flip by itself; its state follows autoSave.enabled, so a toggle
        // shows only after the caller supplies new settings.
        Switch(
            checked = autoSave.enabled,
            onCheckedChange = onAutoSaveToggled,
            modifier = Modifier.semantics { testTag = AUTO_SAVE_SWITCH_TAG },
        )
    }
    // Turning saving off only hides the limit chips; nothing here clears the stored memberLimit.
    if (autoSave.enabled) {
        Text(
            text = "In Gruppen bis",
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip is selected when memberLimit equals its entry, so null selects "alle Räume"
            // and a value outside the list, such as 15, selects no chip.
            AUTO_SAVE_MEMBER_LIMITS.forEach { limit ->
                FilterChip(
                    modifier = Modifier.semantics { testTag = memberLimitTag(limit) },
                    shape = MaterialTheme.shapes.small,
                    selected = autoSave.memberLimit == limit,
                    onClick = { onMemberLimitChosen(limit) },
                    label = {
                        Text(
                            text = memberLimitLabel(limit),
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                )
            }
        }
    }
    // This note sits outside the enabled check, so it shows whether saving is on or off.
    Text(
        text = "Bilder, die dir geschickt werden, landen unter „Bilder/Piko Pop“ in einem " +
            "Album pro Chat. Auch Bilder aus verschlüsselten Chats liegen dort dann " +
            "unverschlüsselt. In der Rauminfo kannst du einzelne Chats ein- oder ausnehmen.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
