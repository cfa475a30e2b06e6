package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.media.CompressionOutcome
import de.quavilin.pikopop.core.media.ImageCompression
import de.quavilin.pikopop.core.media.ImageCompressor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Runs the images lying in the composer tray: adds them, edits their captions and veils, hands out
 * compression work, and discards the whole tray.
 */
class StagedImages(
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
    private val compressor: ImageCompressor,
) {

    /** At most one image is compressed at a time. */
    private val compressionSlots = Semaphore(CONCURRENT_COMPRESSIONS)

    /** Puts freshly picked images on the tray and starts whatever of them has to be compressed. */
    fun stage(images: List<OutgoingImage>) {
        // An empty pick returns before any state update or compression scan runs.
        if (images.isEmpty()) return
        states.update { ui ->
            val newcomers = images.map { StagedImage(original = it) }
            // Newcomers go after the images already on the tray, keeping the pick order.
            ui.copy(stagedImages = ui.stagedImages + newcomers)
        }
        // Reads the setting after the update; when compressImages is false, only newcomers flagged
        // mustCompress are started.
        compressWaiting(only = states.value.compressImages)
    }

    fun caption(id: String, caption: String) = states.update { ui ->
        ui.copy(stagedImages = ui.stagedImages.map { if (it.id == id) it.copy(caption = caption) else it })
    }

    fun veil(id: String, enabled: Boolean) = states.update { ui ->
        ui.copy(stagedImages = ui.stagedImages.map { if (it.id == id) it.copy(veiled = enabled) else it })
    }

    /**
     * Running compressions are not cancelled; their results later match no image and are dropped.
     */
    fun discard() = states.update { it.copy(stagedImages = emptyList()) }

    /** Starts compression of every image still waiting, whatever the compression setting says. */
    fun compressWhatIsWaiting() = compressWaiting(only = true)

    // --- internals ---------------------------------------------------------------------------

    private fun compressWaiting(only: Boolean) {
        val waiting = states.value.stagedImages.filter {
            // Only Waiting images qualify, so an image that is Running or already finished is
            // never compressed twice.
            it.compression is CompressionState.Waiting && (only || it.mustCompress)
        }
        waiting.forEach(::compress)
    }

    private fun compress(staged: StagedImage) {
        // Running is set before the launch, so a scan that comes right after already skips this
        // image.
        rememberCompression(staged.id, CompressionState.Running)
        scope.launch {
            // With one slot, launched coroutines queue here and compress strictly one after
            // another.
            val outcome = compressionSlots.withPermit {
                // A failure becomes a Failed outcome instead of escaping the coroutine.
                runCatching { compressor.compress(staged.original) }
                    .getOrElse { error ->
                        CompressionOutcome.Failed(
                            error.message ?: COMPRESSION_FAILED
                        )
                    }
            }
            // The result is matched by id; if the image left the tray meanwhile, nothing matches
            // and it is lost.
            rememberCompression(staged.id, outcome.asState())
        }
    }

    private fun rememberCompression(id: String, compression: CompressionState) {
        states.update { ui ->
            ui.copy(stagedImages = ui.stagedImages.map { if (it.id == id) it.copy(compression = compression) else it })
        }
    }

    /** Maps a compression outcome to the state shown for the image; a blank failure reason gets a default. */
    private fun CompressionOutcome.asState(): CompressionState = when (this) {
        is CompressionOutcome.Compressed -> CompressionState.Ready(image)
        is CompressionOutcome.Kept -> CompressionState.Kept(ImageCompression.skipMessage(reason))
        is CompressionOutcome.Failed -> CompressionState.Failed(reason.ifBlank { COMPRESSION_FAILED })
    }
}

/** How many images are compressed at the same time. */
private const val CONCURRENT_COMPRESSIONS = 1

private const val COMPRESSION_FAILED = "Das Bild konnte nicht komprimiert werden"
