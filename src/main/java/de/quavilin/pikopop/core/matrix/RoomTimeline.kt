/*
 * Declares one room's live timeline. Event snapshots, uploads, typing members and member trust
 * stream as Flows. Sending, editing, reacting, paginating and read marking are suspend calls that
 * return a Result. Existing events are targeted by EventRef, while replies and polls name events
 * by their id string.
 */
package de.quavilin.pikopop.core.matrix

import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.NewPoll
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingLocation
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineSnapshot
import de.quavilin.pikopop.core.matrix.model.UploadJob
import kotlinx.coroutines.flow.Flow

interface RoomTimeline {
    /**
     * A val, so each instance is bound to a single room for its whole life.
     */
    val roomId: String
    fun snapshots(): Flow<TimelineSnapshot>
    /**
     * Takes no count or cursor, so how far each call reaches back and where the next one resumes
     * is left to the implementation.
     */
    suspend fun paginateBackwards(): Result<Unit>
    suspend fun sendText(body: String): Result<Unit>
    suspend fun sendReply(body: String, inReplyToEventId: String): Result<Unit>
    /**
     * Send a sticker.
     */
    suspend fun sendSticker(sticker: Sticker, inReplyToEventId: String? = null): Result<Unit>
    suspend fun setTyping(typing: Boolean): Result<Unit>
    suspend fun toggleReaction(target: EventRef, key: String): Result<Unit>
    suspend fun editText(target: EventRef, body: String): Result<Unit>
    suspend fun redact(target: EventRef, reason: String?): Result<Unit>
    /**
     * Takes the whole TimelineEvent, unlike discard and the other methods that take an EventRef.
     */
    suspend fun retry(event: TimelineEvent): Result<Unit>
    suspend fun discard(target: EventRef): Result<Unit>
    suspend fun sendImage(image: OutgoingImage): Result<Unit>
    suspend fun sendVideo(video: OutgoingVideo): Result<Unit>
    suspend fun sendFile(file: OutgoingFile): Result<Unit>

    /**
     * Send a voice message.
     */
    suspend fun sendVoiceMessage(voice: OutgoingVoiceMessage): Result<Unit>
    suspend fun cancelUpload(id: String): Result<Unit>
    suspend fun retryUpload(id: String): Result<Unit>
    fun uploads(): Flow<List<UploadJob>>
    /** The members typing right now, never the signed-in user. */
    fun typingMembers(): Flow<List<String>>
    suspend fun sendLocation(location: OutgoingLocation): Result<Unit>
    suspend fun retryReplyDetails(replyingEventId: String): Result<Unit>

    /** Start a poll. */
    suspend fun createPoll(poll: NewPoll): Result<Unit>

    /** Vote in a poll with the given [answerIds]. */
    suspend fun sendPollResponse(pollEventId: String, answerIds: List<String>): Result<Unit>

    /** End a poll. */
    suspend fun endPoll(pollEventId: String, text: String): Result<Unit>
    suspend fun retryDecryption(sessionIds: List<String>): Result<Unit>
    /**
     * The public or private choice comes from the caller on every call, for example from
     * SecurityPreferences.sendPublicReadReceipts.
     */
    suspend fun markAsRead(publicly: Boolean): Result<Unit>
    fun memberTrust(): Flow<Map<String, MemberTrust>>
    /**
     * A plain function, not suspend, so the timeline can be released without a coroutine.
     */
    fun close()
}
