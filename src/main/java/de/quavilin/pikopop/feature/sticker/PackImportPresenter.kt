/*
 * Runs a sticker pack import through private fields that render() copies into a fresh
 * PackImportUiState, so the screen only sees whole snapshots through state. onArchivePicked reads
 * the archive on the IO dispatcher and fills entries and rejections. onImport then uploads those
 * entries one by one and creates a pack from whichever uploads succeeded. onImport proceeds only
 * while the last snapshot reports canImport, so it must follow a successful archive read. Name
 * edits and error acknowledgement change one field and re-render.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.media.ArchiveEntry
import de.quavilin.pikopop.core.media.ArchiveTexts
import de.quavilin.pikopop.core.media.PackArchive
import de.quavilin.pikopop.core.media.PackArchiveRefused

import java.io.InputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Zieht einen Importvorgang entlang:
 *
 *  1. das Archiv öffnen und die Bilder lesen — scheitert das Öffnen, steht nur die Fehlermeldung da;
 *  2. die Bilder hochladen. Ein Bild, das dabei scheitert, fehlt im Pack und steht in der Liste der
 *     Verlorenen — die übrigen gehen weiter;
 *  3. aus den hochgeladenen Bildern den Pack anlegen.
 */
class PackImportPresenter(
    private val mediaRepository: MediaRepository,
    private val stickerPackRepository: StickerPackRepository,
    private val scope: CoroutineScope,
) {

    /**
     * Only render() writes this, so a field change stays invisible until render() runs.
     */
    private val states = MutableStateFlow(PackImportUiState())
    val state: StateFlow<PackImportUiState> = states.asStateFlow()

    private var archiveName: String? = null
    private var packName: String = ""

    /** Importierbares aus dem gelesenen Archiv. */
    private var entries: List<ArchiveEntry> = emptyList()
    private var rejected: List<ImportProblem> = emptyList()
    private var failed: List<ImportProblem> = emptyList()
    private var skipped: List<String> = emptyList()
    /**
     * uploaded is cleared only by reset(), so it keeps counting across repeated onImport calls.
     */
    private var imported = 0
    private var uploaded = 0
    private var busy = false
    private var finished = false
    private var failure: String? = null

    fun onArchivePicked(fileName: String, source: () -> InputStream?) {
        if (busy) return
        scope.launch {
            // reset() leaves archiveName, packName and busy alone, so they are set right after it.
            reset()
            busy = true
            archiveName = fileName
            // Example: "stickers/cats.zip" gives "cats". A name without a dot stays whole, because
            // substringBeforeLast returns the full string when the dot is missing.
            packName = fileName.substringAfterLast('/').substringBeforeLast('.').trim()
            render()

            val maxUploadSize = mediaRepository.maxUploadSize()
            // Opened and read off the main thread. A file that can't be opened fails with the
            // screen's own text instead of escaping.
            withContext(Dispatchers.IO) {
                // runCatching wraps only the source call. A source that throws or returns null
                // ends in the fallback failure, while PackArchive.read's own Result is used as it
                // is.
                runCatching(source).getOrNull()?.let { PackArchive.read(it, maxUploadSize) }
                    ?: Result.failure(IllegalArgumentException("Die Datei konnte nicht gelesen werden"))
            }
                .onSuccess { reading ->
                    entries = reading.entries
                    skipped = emptyList()
                    rejected = reading.rejected.map { ImportProblem(it.name, ArchiveTexts.reason(it.reason)) }
                    // An archive that reads fine but yields no entries still shows a failure, and
                    // importable stays 0, so canImport is false.
                    failure = if (reading.entries.isEmpty()) {
                        "In diesem Archiv war kein Bild, das sich importieren lässt"
                    } else {
                        null
                    }
                }.onFailure { error ->
                    failure = (error as? PackArchiveRefused)?.message ?: error.message
                }
            // Reached after both success and failure, so the screen always leaves the busy state.
            busy = false
            render()
        }
    }

    fun onPackNameChanged(text: String) {
        packName = text
        render()
    }

    fun onErrorAcknowledged() {
        // After a failed pack creation, finished is still false, so onImport can run again and
        // uploads every entry anew.
        failure = null
        render()
    }

    /**
     * Bilder hochladen und danach den Pack aus den hochgeladenen anlegen. Scheitert ein einzelnes
     * Hochladen, fehlt nur dieses Bild im Pack.
     */
    fun onImport() {
        // Uses the last rendered snapshot. Since busy is rendered before launching, a second tap
        // is refused.
        if (!state.value.canImport) return
        val toImport = entries
        busy = true
        failure = null
        render()
        scope.launch {
            val forThePack = mutableListOf<PackImageDraft>()
            val lostUploads = mutableListOf<ImportProblem>()
            // Uploads run one after another, and a failed upload is recorded without stopping the
            // loop.
            for (entry in toImport) {
                stickerPackRepository.uploadStickerImage(entry.bytes, entry.mimeType)
                    .onSuccess { uri ->
                        uploaded++
                        forThePack += entry.toDraft(uri)
                        // Nach jedem erfolgreichen Upload sichtbar — so wächst die Anzeige mit
                        // dem Vorgang.
                        render()
                    }
                    .onFailure {
                        lostUploads += ImportProblem(
                            entry.shortcode,
                            it.message ?: "Hochgeladen, aber nicht im Pack — nochmal importieren",
                        )
                        render()
                    }
            }
            // Published only here, so failed uploads appear in the state once the loop ends.
            failed = lostUploads
            // Example: three entries that all fail give finished true, three failed problems and
            // imported 0, and createPack is never called.
            if (forThePack.isEmpty()) {
                // Ohne ein einziges hochgeladenes Bild wird kein Pack angelegt.
                finished = true
                busy = false
                render()
                return@launch
            }

            stickerPackRepository.createPack(chosenPackName(), forThePack)
                .onSuccess { result ->
                    imported = result.write.added.size
                    // imported and skipped come from the pack write's report, not from the number
                    // of drafts sent.
                    skipped = result.write.skipped
                    finished = true
                }
                .onFailure { failure = it.message ?: "Hochgeladen, aber nicht im Pack — nochmal importieren" }
            busy = false
            render()
        }
    }

    /**
     * Example: a blank packName with archiveName "packs/frogs.v2.zip" yields "frogs.v2".
     */
    internal fun chosenPackName(): String =
        packName.trim().ifEmpty { archiveName.orEmpty().substringAfterLast('/').substringBeforeLast('.').trim() }

    private fun ArchiveEntry.toDraft(uri: String) = PackImageDraft(
        shortcode,
        uri,
        width,
        height,
        mimeType,
        sizeBytes,
        shortcode,
    )

    private fun reset() {
        entries = emptyList()
        rejected = emptyList()
        failed = emptyList()
        skipped = emptyList()
        imported = 0
        uploaded = 0
        finished = false
        failure = null
    }

    private fun render() {
        // importable is taken from entries, so canImport follows the current reading.
        states.value = PackImportUiState(
            archiveName = archiveName,
            packName = packName,
            importable = entries.size,
            rejected = rejected,
            failed = failed,
            skipped = skipped,
            imported = imported,
            uploaded = uploaded,
            busy = busy,
            finished = finished,
            failure = failure,
        )
    }
}
