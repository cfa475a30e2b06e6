package de.quavilin.pikopop.core.media

import java.io.File

/**
 * Eine fertige Aufnahme; [samples] halten die Wellenform für [VoiceWaveform.fromRecording] fest.
 */
data class VoiceRecording(
    val file: File,
    val format: VoiceFormat,
    val durationMillis: Long,
    val samples: List<Int>,
)
