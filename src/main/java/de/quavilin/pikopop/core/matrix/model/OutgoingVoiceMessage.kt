package de.quavilin.pikopop.core.matrix.model

/**
 * A recorded voice note to send: audio plus its duration and waveform.
 */
data class OutgoingVoiceMessage(
    val filePath: String,
    val fileName: String,
    /** The audio MIME type, e.g. "audio/ogg" or "audio/mp4". */
    val mimeType: String,
    val sizeBytes: Long?,
    val durationMillis: Long,
    /** Amplitudes; may be empty. */
    val waveform: List<Float>,
)
