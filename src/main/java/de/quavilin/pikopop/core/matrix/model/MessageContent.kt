package de.quavilin.pikopop.core.matrix.model

/**
 * Renderable message meaning. Redaction, decryption failure and unsupported
 * kinds have their own branches. Media variants carry a [MediaRef].
 */
sealed interface MessageContent {
    /**
     * html defaults to null, so plain-text messages need only body.
     */
    data class Text(
        val body: String,
        val html: String? = null,
    ) : MessageContent

    /**
     * Same shape as Text; only the branch differs, so `when` can style it on its own.
     */
    data class Emote(
        val body: String,
        val html: String? = null,
    ) : MessageContent

    /**
     * Same shape as Text and Emote, kept apart only by its branch.
     */
    data class Notice(
        val body: String,
        val html: String? = null,
    ) : MessageContent

    /**
     * Every media field is nullable, so rendering must cope with a missing source, size or
     * dimensions.
     */
    data class Image(
        val caption: String?,
        val source: MediaRef?,
        val width: Int?,
        val height: Int?,
        val mimeType: String?,
        val sizeBytes: Long?,
        val blurhash: String? = null,
        val fileName: String? = null,
        /** Optional smaller rendition; null when there is no thumbnail. */
        val thumbnailSource: MediaRef? = null,
    ) : MessageContent

    /**
     * Unlike Image, thumbnailSource has no default here, so every caller must pass it, null when
     * there is no thumbnail.
     */
    data class Video(
        val fileName: String?,
        val caption: String?,
        val source: MediaRef?,
        val thumbnailSource: MediaRef?,
        val width: Int?,
        val height: Int?,
        val mimeType: String?,
        val sizeBytes: Long?,
        val durationMillis: Long?,
    ) : MessageContent

    /**
     * waveform has no default and cannot be null, so a recording without samples carries an empty
     * list.
     */
    data class VoiceMessage(
        val fileName: String?,
        val caption: String?,
        val source: MediaRef?,
        val mimeType: String?,
        val sizeBytes: Long?,
        val durationMillis: Long?,
        /** Amplitude samples of the recording. */
        val waveform: List<Int>,
    ) : MessageContent

    /**
     * Same fields as VoiceMessage minus the waveform, so a `when` can tell the two audio kinds
     * apart.
     */
    data class AudioFile(
        val fileName: String?,
        val caption: String?,
        val source: MediaRef?,
        val mimeType: String?,
        val sizeBytes: Long?,
        val durationMillis: Long?,
    ) : MessageContent

    /**
     * caption comes last and defaults to null, while Video and the audio types take it as a
     * required argument.
     */
    data class FileAttachment(
        val fileName: String?,
        val source: MediaRef?,
        val mimeType: String?,
        val sizeBytes: Long?,
        val caption: String? = null,
    ) : MessageContent

    /**
     * A static location share. [geoUri] is the `geo:` URI; [point] is the
     * parsed coordinate, if any.
     */
    data class Location(
        val description: String?,
        val point: GeoPoint?,
        val geoUri: String,
    ) : MessageContent

    /**
     * A live-location session. [live] is the `live` flag, [startedAtMillis]
     * the start time and [durationMillis] the timeout. [lastLocation] is the
     * most recent fix, or null before any position arrives.
     *
     * [live] alone does not cover expiry: [isLiveAt] also checks the timeout.
     */
    data class LiveLocation(
        val description: String?,
        val live: Boolean,
        val startedAtMillis: Long,
        val durationMillis: Long,
        val lastLocation: LiveLocationPoint?,
    ) : MessageContent {
        /** Instant the share stops being live (start + duration), capped at [Long.MAX_VALUE]. */
        val endsAtMillis: Long
            get() = if (durationMillis > Long.MAX_VALUE - startedAtMillis) Long.MAX_VALUE else startedAtMillis + durationMillis

        /** Still live at [nowMillis]: the `live` flag is set and the share has not timed out. */
        fun isLiveAt(nowMillis: Long): Boolean = live && nowMillis < endsAtMillis
    }

    /** A sticker; [body] is its text description. */
    data class Sticker(
        val body: String,
        val source: MediaRef?,
        val width: Int?,
        val height: Int?,
        val mimeType: String?,
        val sizeBytes: Long? = null,
    ) : MessageContent

    /** A poll: its question together with answers and votes. */
    data class Poll(
        val question: String,
        val kind: PollKind,
        val maxSelections: Int,
        val answers: List<PollAnswer>,
        /** Answer ids the signed-in account voted for. */
        val ownAnswerIds: List<String>,
        /** When the poll ended, or null while it is still running. */
        val endedAtMillis: Long?,
    ) : MessageContent {
        /**
         * Any non-null endedAtMillis counts as ended, even one later than now; the value is never
         * compared with a clock.
         */
        val ended: Boolean get() = endedAtMillis != null
    }

    /** Message redacted. */
    data object Redacted : MessageContent

    /** A non-message timeline item, given as a one-sentence description. */
    data class StateChange(val description: String) : MessageContent

    /** Decryption failed; carries the cause and the session id, if known. */
    data class Undecryptable(
        val cause: UndecryptableCause,
        val sessionId: String?,
    ) : MessageContent

    /** Event kind without its own branch. */
    data class Unsupported(
        val eventType: String,
        val description: String,
    ) : MessageContent
}
