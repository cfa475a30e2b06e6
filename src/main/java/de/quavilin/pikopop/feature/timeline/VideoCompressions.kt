package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.media.OutgoingVideoFactory
import de.quavilin.pikopop.core.media.VideoCompressionPlan
import de.quavilin.pikopop.core.media.VideoCompressor
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/** How many videos encode at once. */
private const val CONCURRENT_VIDEO_COMPRESSIONS = 1

/**
 * Runs one coroutine per video being compressed, remembering each one's
 * current progress in [states] along the way.
 */
class VideoCompressions(
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
    private val compressor: VideoCompressor,
) {
    /**
     * Keyed by the input file path, so starting a file that is still compressing is ignored.
     */
    private val running = mutableMapOf<String, Job>()

    /** Limits how many encoders run at the same time. */
    private val encoderSlots = Semaphore(CONCURRENT_VIDEO_COMPRESSIONS)

    /**
     * Compresses [video] by [plan]. A cancelled compression drops its job and
     * discards the video; a failed one discards it and reports through [onFailed].
     */
    fun start(
        video: OutgoingVideo,
        plan: VideoCompressionPlan.Transcode,
        onCompressed: suspend (OutgoingVideo) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        val id = video.filePath
        if (running.containsKey(id)) return
        remember(VideoCompressionJob(id, video.fileName, percent = null))
        // The job is registered before it can finish, so the removal after compression finds it.
        running[id] = scope.launch {
            val compressed = try {
                // With one permit, queued videos wait here with no percent until the encoder frees
                // up.
                encoderSlots.withPermit {
                    compressor.compress(video, plan) { percent -> progress(id, percent) }
                }
            } catch (cancelled: CancellationException) {
                forget(id)
                OutgoingVideoFactory.discard(video)
                throw cancelled
            } catch (throwable: Throwable) {
                Result.failure(throwable)
            }
            running.remove(id)
            forget(id)
            // The input is discarded only when the compressor wrote a new file, since the result
            // may reuse the input path.
            compressed.fold(
                onSuccess = { result ->
                    if (result.filePath != video.filePath) OutgoingVideoFactory.discard(video)
                    onCompressed(result.copy(caption = video.caption, veiled = video.veiled))
                },
                onFailure = { throwable ->
                    OutgoingVideoFactory.discard(video)
                    onFailed(VideoCompressionTexts.failure(throwable.message))
                },
            )
        }
    }

    fun cancel(id: String) {
        running.remove(id)?.cancel()
        forget(id)
    }

    fun cancelAll() {
        // Keys are copied first because cancel removes entries while iterating.
        running.keys.toList().forEach(::cancel)
    }

    /**
     * A percent for an id that was already forgotten changes nothing.
     */
    private fun progress(id: String, percent: Int) {
        states.update { state ->
            state.copy(
                compressions = state.compressions.map { job ->
                    if (job.id == id) job.copy(percent = percent) else job
                },
            )
        }
    }

    private fun remember(job: VideoCompressionJob) {
        states.update { state -> state.copy(compressions = state.compressions + job) }
    }

    private fun forget(id: String) {
        states.update { state ->
            state.copy(compressions = state.compressions.filter { it.id != id })
        }
    }
}
