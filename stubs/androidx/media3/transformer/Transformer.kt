// Stand-in for the media3 Transformer (androidx.media3:media3-transformer), which no registry here
// serves. It holds only what Media3VideoCompressor calls. No codec runs here: an export writes its
// output from the input byte for byte, reporting progress as it goes, and tells its listeners on
// the looper the Transformer was built on. The encoder settings and effects are taken and not applied.
package androidx.media3.transformer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.audio.AudioProcessor
import java.io.File
import kotlin.concurrent.thread

class Transformer private constructor(private val listeners: List<Listener>, private val looper: Looper) {

    interface Listener {
        fun onCompleted(composition: Composition, exportResult: ExportResult) {}

        fun onError(composition: Composition, exportResult: ExportResult, exportException: ExportException) {}
    }

    class Builder(context: Context) {
        private val listeners = mutableListOf<Listener>()

        fun setVideoMimeType(mimeType: String): Builder = this

        fun setAudioMimeType(mimeType: String): Builder = this

        fun setEncoderFactory(encoderFactory: DefaultEncoderFactory): Builder = this

        fun addListener(listener: Listener): Builder = apply { listeners += listener }

        fun build(): Transformer = Transformer(listeners.toList(), Looper.myLooper() ?: Looper.getMainLooper())
    }

    @Volatile private var state = PROGRESS_STATE_NOT_STARTED
    @Volatile private var percent = 0
    @Volatile private var cancelled = false

    fun start(editedMediaItem: EditedMediaItem, path: String) {
        val composition = Composition(editedMediaItem)
        state = PROGRESS_STATE_AVAILABLE
        thread(name = "transformer") {
            val failure = runCatching {
                val input = File(checkNotNull(editedMediaItem.mediaItem.localConfiguration?.uri?.path))
                val total = input.length().coerceAtLeast(1)
                var written = 0L
                input.inputStream().use { from ->
                    File(path).outputStream().use { to ->
                        val buffer = ByteArray(64 * 1024)
                        while (!cancelled) {
                            val count = from.read(buffer)
                            if (count < 0) break
                            to.write(buffer, 0, count)
                            written += count
                            percent = (written * 100 / total).toInt()
                        }
                    }
                }
            }.exceptionOrNull()
            Handler(looper).post {
                if (cancelled) return@post
                state = PROGRESS_STATE_NOT_STARTED
                if (failure == null) {
                    listeners.forEach { it.onCompleted(composition, ExportResult()) }
                } else {
                    listeners.forEach { it.onError(composition, ExportResult(), ExportException(failure.message, failure)) }
                }
            }
        }
    }

    fun getProgress(progressHolder: ProgressHolder): Int {
        if (state == PROGRESS_STATE_AVAILABLE) progressHolder.progress = percent
        return state
    }

    fun cancel() {
        cancelled = true
        state = PROGRESS_STATE_NOT_STARTED
    }

    companion object {
        const val PROGRESS_STATE_NOT_STARTED = 0
        const val PROGRESS_STATE_AVAILABLE = 2
    }
}

class ProgressHolder {
    @JvmField var progress: Int = 0
}

class EditedMediaItem private constructor(val mediaItem: MediaItem, val effects: Effects) {
    class Builder(private val mediaItem: MediaItem) {
        private var effects = Effects(emptyList(), emptyList())

        fun setEffects(effects: Effects): Builder = apply { this.effects = effects }

        fun build(): EditedMediaItem = EditedMediaItem(mediaItem, effects)
    }
}

class Effects(val audioProcessors: List<AudioProcessor>, val videoEffects: List<Effect>)

class DefaultEncoderFactory private constructor(val videoEncoderSettings: VideoEncoderSettings?) {
    class Builder(context: Context) {
        private var settings: VideoEncoderSettings? = null

        fun setRequestedVideoEncoderSettings(settings: VideoEncoderSettings): Builder = apply { this.settings = settings }

        fun build(): DefaultEncoderFactory = DefaultEncoderFactory(settings)
    }
}

class VideoEncoderSettings private constructor(val bitrate: Int) {
    class Builder {
        private var bitrate = 0

        fun setBitrate(bitrate: Int): Builder = apply { this.bitrate = bitrate }

        fun build(): VideoEncoderSettings = VideoEncoderSettings(bitrate)
    }
}

class Composition internal constructor(val editedMediaItem: EditedMediaItem)

class ExportResult

class ExportException(message: String?, cause: Throwable?) : Exception(message, cause)
