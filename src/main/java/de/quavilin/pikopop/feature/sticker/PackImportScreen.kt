/*
 * Compose screen that imports a sticker pack from a ZIP archive chosen with the system document
 * picker. It keeps no state of its own: it draws a PackImportUiState and hands every user action
 * to PackImportCallbacks. While no archive name is set, the picker opens by itself. A picked
 * document is passed on as its display name plus a function that opens its stream, so the file is
 * read only when the callback calls that function. The name field and the problem list are private
 * composables that read the same state.
 */
package de.quavilin.pikopop.feature.sticker

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import de.quavilin.pikopop.core.designsystem.PikoSquircle

/** Test tag on the import screen's root, so tests can find it. */
const val PACK_IMPORT_TAG =
    "pack-import"

/** Test tag on the editable pack-name field. */
const val PACK_NAME_FIELD_TAG =
    "pack-import-name"

/**
 * Type filter for the picker. The generic binary type also lets through archives whose provider
 * labels them only as binary data.
 */
private val ZIP_MIME_TYPES: Array<String> =
    arrayOf("application/zip", "application/x-zip-compressed", "application/octet-stream")

/**
 * Import a sticker pack from a picked ZIP archive into a new pack. The file
 * picker and the content resolver are confined here; everything else goes
 * through [PackImportUiState] and [PackImportCallbacks].
 */
@Composable
fun PackImportScreen(
    state: PackImportUiState,
    callbacks: PackImportCallbacks,
    modifier: Modifier = Modifier,
) {
    val context: Context =
        LocalContext.current
    // A cancelled pick delivers a null URI, which is ignored, so the state stays as it was.
    val launcher =
        rememberLauncherForActivityResult(
            contract = ActivityResultContracts.OpenDocument(),
        ) { uri: Uri? ->
            if (uri == null) return@rememberLauncherForActivityResult
            val resolver: ContentResolver =
                context.contentResolver
            // The name is resolved right away, but the stream opener is only a lambda. Nothing is
            // opened until the callback invokes it. If openInputStream returns null,
            // requireNotNull throws IllegalArgumentException with this message.
            callbacks.onArchivePicked(
                resolver.documentNameOf(uri),
            ) {
                requireNotNull(resolver.openInputStream(uri)) {
                    "Die Datei konnte nicht gelesen werden"
                }
            }
        }
    // Open the picker on entry while no archive is picked; the button below
    // remains as the manual path.
    LaunchedEffect(state.archiveName) {
        // The effect reruns whenever archiveName changes and launches only when it is null. A pick
        // that sets a name does not reopen the picker, but a later reset to null does. A cancelled
        // pick leaves the key unchanged, so the picker does not pop up again.
        if (state.archiveName == null) launcher.launch(ZIP_MIME_TYPES)
    }
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(
                    MaterialTheme.colorScheme.background,
                ).imePadding()
                .padding(16.dp)
                .semantics { testTag = PACK_IMPORT_TAG },
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = callbacks.onClose) { Text("‹ Zurück") }
            Text("Pack importieren", style = MaterialTheme.typography.titleMedium)
        }
        state.archiveName?.let { name ->
            Text(
                name,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Disabled while busy, so a different archive cannot be chosen in the middle of an import.
        TextButton(onClick = { launcher.launch(ZIP_MIME_TYPES) }, enabled = !state.busy) {
            Text(if (state.archiveName == null) "ZIP auswählen" else "Andere ZIP wählen")
        }
        PackNameField(state, callbacks.onPackNameChanged)
        Text(
            ImportTexts.importable(state.importable),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        // Progress such as 3 of 10 appears only during an import. It also needs at least one
        // importable file, so progress is never requested with zero files.
        if (state.busy && state.importable > 0) {
            Text(
                ImportTexts.progress(state.uploaded, state.importable),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // The OK button only reports the acknowledgement. Whether the message disappears depends
        // on how the callback updates failure.
        state.failure?.let { reason ->
            Text(
                reason,
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall,
            )
            TextButton(onClick = callbacks.onErrorAcknowledged) { Text("OK") }
        }
        // The imported count is shown only after the state marks the import as finished.
        if (state.finished) {
            Text(
                ImportTexts.imported(state.imported),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // Skipped files get a single summary line, and only when there are any.
        if (state.skipped.isNotEmpty()) {
            Text(
                ImportTexts.skipped(state.skipped),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Enablement comes entirely from canImport, which the state computes. The screen adds no
        // checks of its own.
        Button(
            onClick = callbacks.onImport,
            enabled = state.canImport,
        ) { Text("Importieren") }
        // Failed uploads first, then rejected files, each with name and reason.
        ProblemList(state.rejected, state.failed)
    }
}

@Composable
private fun PackNameField(
    state: PackImportUiState,
    onPackNameChanged: (String) -> Unit,
) {
    Text(
        "Name des Packs",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelMedium,
    )
    Text(
        "Der Import legt ein eigenes Pack im Depot an",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.labelSmall,
    )
    // Controlled field: it shows only state.packName. Each edit goes to the callback, so the text
    // changes only if the callback updates the state.
    BasicTextField(
        value = state.packName,
        onValueChange = onPackNameChanged,
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(PikoSquircle)
                .background(MaterialTheme.colorScheme.surfaceVariant)
                .padding(horizontal = 12.dp, vertical = 10.dp)
                .semantics { testTag = PACK_NAME_FIELD_TAG },
        textStyle = TextStyle(color = MaterialTheme.colorScheme.onSurface),
        singleLine = true,
        cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
    )
}

@Composable
private fun ProblemList(
    rejected: List<ImportProblem>,
    failed: List<ImportProblem>,
) {
    // Failed uploads come first. For example, failed [a] and rejected [b, c] give a, b, c. With
    // both lists empty, nothing is composed at all.
    val problems = failed + rejected
    if (problems.isEmpty()) return
    LazyColumn(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The row key joins name and reason, so one file listed with two different reasons gets
        // two separate rows.
        items(problems, key = { it.name + "-" + it.reason }) { problem ->
            Text(
                problem.name + " — " + problem.reason,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/** The picked document's own name (display name, else its last URI segment). */
private fun ContentResolver.documentNameOf(uri: Uri): String =
    runCatching {
        // Only the display-name column is requested, and the first row is read. A query that
        // throws, returns no cursor, has no row or holds a null name falls back to the URI's last
        // path segment. If that is also missing, the result is an empty string.
        query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) cursor.getString(0) else null
        }
    }.getOrNull() ?: uri.lastPathSegment.orEmpty()
