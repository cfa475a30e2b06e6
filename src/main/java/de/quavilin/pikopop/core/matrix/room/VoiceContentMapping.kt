/*
 * Builds the MessageContent for an audio event, choosing a voice message or a plain audio
 * attachment by the isVoice flag and passing the other fields through.
 */
package de.quavilin.pikopop.core.matrix.room

import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MessageContent

public object VoiceContentMapping {

    /**
     * Als Sprachnachricht nur, wenn [isVoice] gesetzt ist; sonst ein normaler Audio-Anhang.
     */
    fun of(
        isVoice: Boolean,
        fileName: String?,
        caption: String?,
        source: MediaRef?,
        mimeType: String?,
        sizeBytes: Long?,
        infoDurationMillis: Long?,
        audioDurationMillis: Long?,
        waveform: List<Int>,
    ): MessageContent {
        // Die Dauer aus dem `m.audio`-Block geht der aus `info` vor.
        val durationMillis = audioDurationMillis ?: infoDurationMillis
        // The waveform is used only in the voice branch; an AudioFile carries none, even if the
        // list is not empty.
        return if (isVoice) {
            // Positional arguments follow the constructor order; fileName and caption share a
            // type, so swapping them would still compile.
            MessageContent.VoiceMessage(
                fileName, caption, source, mimeType, sizeBytes, durationMillis, waveform,
            )
        } else {
            MessageContent.AudioFile(
                fileName = fileName, caption = caption, source = source,
                mimeType = mimeType, sizeBytes = sizeBytes, durationMillis = durationMillis,
            )
        }
    }
}
