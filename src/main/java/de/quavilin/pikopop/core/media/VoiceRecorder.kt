/*
 * Records microphone audio into a cache file through `MediaRecorder`, picking container and
 * encoder from `VoiceFormat.forSdk` for the running SDK. `start` discards any earlier session and
 * then sets up the recorder, the target file and the amplitude list. `sample` is polled while
 * recording to collect amplitudes. `stop` returns a `VoiceRecording` or a failure, and `discard`
 * aborts the session and deletes the file. A null `recorder` or `target` means no session, so
 * `elapsed` reports 0 and `stop` fails.
 */
package de.quavilin.pikopop.core.media

import android.media.MediaRecorder
import android.os.Build
import android.os.SystemClock
import androidx.annotation.RequiresApi
import java.io.File

const val RECORDING_FAILED = "Die Aufnahme konnte nicht gestartet werden"

/**
 * Voice capture backed by the platform `MediaRecorder`, writing into
 * [cacheDirectory].
 */
class VoiceRecorder(
    private val cacheDirectory: File,
    private val elapsedMillis: () -> Long = SystemClock::elapsedRealtime,
) {
    private var recorder: MediaRecorder? = null
    private var startedAt: Long = 0
    private var target: File? = null
    private val samples = mutableListOf<Int>()

    fun start(): Result<Unit> {
        return runCatching {
            discard()
            val format = VoiceFormat.forSdk(Build.VERSION.SDK_INT)
            val file = File(cacheDirectory, "voice-${System.currentTimeMillis()}.${format.fileExtension}")
            val newRecorder = MediaRecorder()
            // `recorder` and `target` are set before `prepare` so that `onFailure`'s `discard` can
            // stop, release and delete them if a later step throws.
            recorder = newRecorder
            target = file
            samples.clear()
            newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            applyFormat(newRecorder, format)
            newRecorder.setOutputFile(file.absolutePath)
            newRecorder.prepare()
            newRecorder.start()
            // The clock is read only after `start` succeeds. For example, starting at 10_000 and
            // calling `elapsed` at 13_500 reports 3_500.
            startedAt = elapsedMillis()
        }.onFailure { discard() }
    }

    fun elapsed(): Long =
        if (recorder == null) 0 else elapsedMillis() - startedAt

    fun sample(): Float {
        // A missing recorder or a read error counts as amplitude 0, which is still appended to
        // `samples`.
        val amplitude = runCatching { recorder?.maxAmplitude ?: 0 }.getOrDefault(0)
        samples += amplitude
        return VoiceWaveform.level(amplitude)
    }

    fun stop(): Result<VoiceRecording> {
        val createdRecorder = recorder
        val createdTarget = target
        // The duration is read before `recorder` is nulled, because `elapsed` returns 0 once it is
        // null.
        val duration = elapsed()
        // The fields are cleared first, so a second `stop` fails with `RECORDING_FAILED` instead
        // of stopping the same recorder again.
        recorder = null
        target = null
        if (createdRecorder == null || createdTarget == null) {
            return Result.failure(IllegalStateException(RECORDING_FAILED))
        }
        val stopped = runCatching { createdRecorder.stop() }
        runCatching { createdRecorder.release() }
        // A missing or empty file fails even when `stop` succeeded. The file is deleted, and the
        // error is `stop`'s exception if there was one.
        if (stopped.isFailure || !createdTarget.isFile || createdTarget.length() <= 0L) {
            runCatching { createdTarget.delete() }
            return Result.failure(stopped.exceptionOrNull() ?: IllegalStateException(RECORDING_FAILED))
        }
        return Result.success(
            VoiceRecording(
                file = createdTarget,
                format = VoiceFormat.forSdk(Build.VERSION.SDK_INT),
                durationMillis = duration,
                samples = samples.toList(),
            ),
        )
    }

    /**
     * Each teardown step has its own `runCatching`, so a throwing `stop` still lets `release` and
     * `delete` run.
     */
    fun discard() {
        val abortedRecorder = recorder
        val abortedTarget = target
        recorder = null
        target = null
        samples.clear()
        runCatching { abortedRecorder?.stop() }
        runCatching { abortedRecorder?.release() }
        runCatching { abortedTarget?.delete() }
    }
}

/**
 * Wires the encoder and output for [format]: OGG/Opus on API 29+, otherwise
 * AAC in MPEG-4.
 */
private fun applyFormat(recorder: MediaRecorder, format: VoiceFormat) {
    // Any other format, or an SDK below Q, falls through to AAC in MPEG-4.
    if (format == VoiceFormat.OggOpus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        applyOggOpus(recorder)
        return
    }
    recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
    recorder.setAudioSamplingRate(AAC_SAMPLE_RATE)
    recorder.setAudioEncodingBitRate(AAC_BIT_RATE)
}

// The OGG output format and Opus encoder exist only on API 29+.
@RequiresApi(Build.VERSION_CODES.Q)
private fun applyOggOpus(recorder: MediaRecorder) {
    recorder.setOutputFormat(MediaRecorder.OutputFormat.OGG)
    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.OPUS)
    recorder.setAudioSamplingRate(OPUS_SAMPLE_RATE)
    recorder.setAudioEncodingBitRate(OPUS_BIT_RATE)
}

private const val OPUS_SAMPLE_RATE = 48_000
private const val OPUS_BIT_RATE = 32_000
private const val AAC_SAMPLE_RATE = 44_100
private const val AAC_BIT_RATE = 64_000
