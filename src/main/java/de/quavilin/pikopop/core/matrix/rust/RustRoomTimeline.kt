/*
 * Exposes one Matrix room through the SDK's room and timeline objects: SDK listeners are bridged
 * into Kotlin flows whose awaitClose cancels the listener handle, and sends, edits, reactions,
 * polls and receipts are passed to the SDK and returned as Result values. Snapshots combine the
 * raw timeline items with the read-marker position, the clock, the zone and the current pagination
 * state, so a pagination change shows up with the next emitted snapshot. Media sends register a
 * RunningUpload under a generated id in a mutex-guarded map and publish an UploadJob, and a
 * coroutine in scope waits on the SDK handle to mark the job failed or remove it. close releases
 * the native timeline and then the room.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.crypto.MemberTrustRule
import de.quavilin.pikopop.core.matrix.crypto.MemberTrustStream
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.NewPoll
import de.quavilin.pikopop.core.matrix.model.OutgoingFile
import de.quavilin.pikopop.core.matrix.model.OutgoingImage
import de.quavilin.pikopop.core.matrix.model.OutgoingLocation
import de.quavilin.pikopop.core.matrix.model.OutgoingVideo
import de.quavilin.pikopop.core.matrix.model.OutgoingVoiceMessage
import de.quavilin.pikopop.core.matrix.model.PaginationState
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineSnapshot
import de.quavilin.pikopop.core.matrix.model.UploadJob
import de.quavilin.pikopop.core.matrix.model.UploadState
import de.quavilin.pikopop.core.matrix.model.releaseStagedCopy
import de.quavilin.pikopop.core.matrix.room.ReplyDetailsRequests
import de.quavilin.pikopop.core.matrix.room.SendRetry
import de.quavilin.pikopop.core.matrix.room.TimelineAssembler
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import de.quavilin.pikopop.core.matrix.sticker.StickerJson

import java.time.Duration
import java.time.ZoneId

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.matrix.rustcomponents.sdk.AudioInfo
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.EditedContent
import org.matrix.rustcomponents.sdk.FileInfo
import org.matrix.rustcomponents.sdk.ImageInfo
import org.matrix.rustcomponents.sdk.MembershipState
import org.matrix.rustcomponents.sdk.ReceiptType
import org.matrix.rustcomponents.sdk.Room
import org.matrix.rustcomponents.sdk.SendAttachmentJoinHandle
import org.matrix.rustcomponents.sdk.ThumbnailInfo
import org.matrix.rustcomponents.sdk.Timeline
import org.matrix.rustcomponents.sdk.UploadParameters
import org.matrix.rustcomponents.sdk.UploadSource
import org.matrix.rustcomponents.sdk.UserIdentity
import org.matrix.rustcomponents.sdk.VideoInfo

/**
 * Matrix-Rust backed [RoomTimeline] for one room: streams [TimelineSnapshot]s assembled by
 * [TimelineAssembler], sends messages, reactions, polls and media, and tracks running uploads.
 *
 * @property ownUser the signed-in user (outgoing marker).
 * @property zone display time zone for day separators.
 */
internal class RustRoomTimeline(
    override val roomId: String,
    private val client: Client,
    private val room: Room,
    internal val timeline: Timeline,
    internal val sendQueue: SendQueue,
    ownUserId: String,
    private val scope: CoroutineScope,
    private val zone: () -> ZoneId = { ZoneId.systemDefault() },
    private val nowMillis: () -> Long = { System.currentTimeMillis() },
) : RoomTimeline {
    // Reply details are fetched off the main thread, and runCatching turns a failed fetch into a
    // failed Result instead of an exception thrown into ReplyDetailsRequests.
    private val replyDetails: ReplyDetailsRequests =
        ReplyDetailsRequests(scope) { eventId ->
            offMainThread { runCatching { timeline.fetchDetailsForEvent(eventId) } }
        }
    // Must be initialised after replyDetails, because the bound reference
    // replyDetails::onUnavailable reads that property at this point, and property initialisers run
    // in declaration order.
    internal val mapper: TimelineEventMapper =
        TimelineEventMapper(
            ownUserId,
            onReplyUnavailable = replyDetails::onUnavailable,
        )
    // The own user id is kept as a property because it marks outgoing events in toSnapshot and is
    // the user passed to MemberTrustStream.
    internal val ownUser: String = ownUserId

    // Read by toSnapshot each time a snapshot is built, so a state written by paginateBackwards
    // reaches collectors only with the next snapshot.
    private val pagination = MutableStateFlow<PaginationState>(PaginationState.Idle)

    // Guards runningUploads only; uploadJobs is a StateFlow changed atomically through update,
    // outside this lock.
    private val uploadMutex = Mutex()
    // Upload id to payload and handle. Entries leave on success in track, in cancelUpload or in
    // retryUpload. A failed upload keeps its entry, so retryUpload can still find the payload to
    // send again.
    private val runningUploads = mutableMapOf<String, RunningUpload>()
    // Backs uploads(): a job is added as Uploading, switched to Failed in place, or filtered out
    // by id.
    private val uploadJobs = MutableStateFlow<List<UploadJob>>(emptyList())

    override fun snapshots(): Flow<TimelineSnapshot> =
        RustRoomTimelineSnapshotFlow(channelFlow {
            // Buffer shared with the listener, which updates it as the SDK reports timeline
            // changes.
            val items = ArrayList<RawTimelineItem>()
            val handle = timeline.addListener(RustRoomTimelineSnapshotListener(this, items, this@RustRoomTimeline))
            // toList sends a copy, so later changes the listener makes to items cannot alter a
            // list that collectors already hold.
            send(items.toList())
            // Keeps the producer alive until the collector stops, then cancels the SDK listener,
            // ignoring a failing cancel.
            awaitClose { runCatching { handle.cancel() } }
        }, this).flowOn(Dispatchers.IO)

    // Only Event items reach the assembler, and nowMillis and zone are read on every call, so each
    // snapshot is assembled with the current time and zone.
    internal fun List<RawTimelineItem>.toSnapshot(): TimelineSnapshot {
        val events = filterIsInstance<RawTimelineItem.Event>().map { it.event }
        return TimelineSnapshot(
            TimelineAssembler.assemble(events, ownUser, lastReadEventId(), nowMillis(), zone()),
            true,
            pagination.value,
        )
    }

    /** The last event before the read marker, or null when there is none. */
    private fun List<RawTimelineItem>.lastReadEventId(): String? {
        // For items [E1, E2, ReadMarker, E3] the marker index is 2, take(2) keeps E1 and E2, and
        // E2's ref is the last read event.
        val markerIndex = indexOfFirst { it is RawTimelineItem.ReadMarker }
        // A result of -1 means there is no marker and 0 means the marker comes first with nothing
        // before it, so both return null.
        if (markerIndex <= 0) return null
        // Non-event items before the marker are skipped, so for [E1, X, ReadMarker] the answer is
        // E1; if only non-events precede the marker, lastOrNull gives null.
        return take(markerIndex).filterIsInstance<RawTimelineItem.Event>().lastOrNull()?.event?.ref?.value
    }

    override fun typingMembers(): Flow<List<String>> =
        callbackFlow<List<String>> {
            // The handle is kept so awaitClose can cancel the subscription when collection stops.
            val handle = room.subscribeToTypingNotifications(RustRoomTimelineTypingListener(this, this@RustRoomTimeline))
            // Emits an empty list first, so collectors have a value before the first typing
            // notification arrives.
            send(emptyList())
            awaitClose { runCatching { handle.cancel() } }
        }.flowOn(Dispatchers.IO)

    // Passes function references, so MemberTrustStream decides when member lists and per-user
    // verdicts are read, and it also receives the live identity-status changes.
    override fun memberTrust(): Flow<Map<String, MemberTrust>> =
        MemberTrustStream.of(ownUser, ::joinedMembers, ::identityTrust, identityStatusChanges())

    /**
     * The joined members of the room, read chunk by chunk from the room's member list
     * without a sync.
     */
    internal suspend fun joinedMembers(): List<String> {
        val iterator = room.membersNoSync()
        val joined = mutableListOf<String>()
        while (true) {
            // Members are read in chunks of 50; for 120 members that is chunks of 50, 50 and 20,
            // and a null or empty chunk then ends the loop.
            val chunk = iterator.nextChunk(50u)
            if (chunk.isNullOrEmpty()) break
            for (member in chunk) {
                // Invited, left or banned members are skipped; only Join membership is counted.
                if (member.membership is MembershipState.Join) {
                    joined.add(member.userId)
                }
            }
        }
        // The native iterator is released once reading ends, and a failing release is ignored.
        runCatching { iterator.destroy() }
        return joined
    }

    /**
     * The current trust verdict for one member's [userId]: the identity fields mapped
     * by [MemberTrustRule].
     */
    internal suspend fun identityTrust(userId: String): MemberTrust {
        val encryption = client.encryption()
        var identity: UserIdentity? = null
        try {
            // fallbackToServer = false consults only the identities already known locally, so a
            // user whose identity is not known locally gives null and therefore Unknown.
            identity = encryption.userIdentity(userId, fallbackToServer = false)
            return if (identity == null) {
                MemberTrust.Unknown
            } else {
                // The three identity flags are read before the finally block destroys the
                // identity, which is why the verdict is built inside the try.
                MemberTrustRule.of(
                    identity.isVerified(),
                    identity.wasPreviouslyVerified(),
                    identity.hasVerificationViolation(),
                )
            }
        } finally {
            // Releases the native handles after the verdict has been read, or when reading it
            // threw. Release failures are ignored so they cannot replace the verdict.
            runCatching { identity?.destroy() }
            runCatching { encryption.destroy() }
        }
    }

    /**
     * Connects the SDK's identity-status stream: each emission carries the users whose
     * identity state changed, mapped from its new IdentityState.
     */
    private fun identityStatusChanges(): Flow<Map<String, MemberTrust>> =
        callbackFlow<Map<String, MemberTrust>> {
            // Unlike typingMembers, no initial value is sent, so collectors see nothing until the
            // SDK reports a change.
            val handle = room.subscribeToIdentityStatusChanges(IdentityStatusChangeHandler(this))
            awaitClose { runCatching { handle.cancel() } }
        }.flowOn(Dispatchers.IO)

    override suspend fun paginateBackwards(): Result<Unit> {
        // Set before the request, so snapshots built while the request runs carry LoadingMore.
        pagination.value = PaginationState.LoadingMore
        return ffi {
            // Requests 20 events; a true result means the start of the room was reached, so the
            // state becomes EndReached instead of Idle.
            val reachedStart = timeline.paginateBackwards(20u)
            // On failure the state becomes Failed with the exception message, or PAGINATION_FAILED
            // when that message is null, and the failure is still returned to the caller.
            pagination.value = if (reachedStart) PaginationState.EndReached else PaginationState.Idle
        }.onFailure { failure ->
            pagination.value = PaginationState.Failed(failure.message ?: PAGINATION_FAILED)
        }
    }

    override suspend fun sendText(body: String): Result<Unit> = ffi { timeline.send(textContent(body)) }

    override suspend fun sendReply(
        body: String,
        inReplyToEventId: String,
    ): Result<Unit> = ffi { timeline.sendReply(textContent(body), inReplyToEventId) }

    // The target's ref is converted with toSdk, and the new body is wrapped as room-message
    // content.
    override suspend fun editText(
        target: EventRef,
        body: String,
    ): Result<Unit> =
        ffi { timeline.edit(target.toSdk(), EditedContent.RoomMessage(textContent(body))) }

    override suspend fun redact(
        target: EventRef,
        reason: String?,
    ): Result<Unit> = ffi { timeline.redactEvent(target.toSdk(), reason) }

    // The same redaction as redact, but without a reason.
    override suspend fun discard(target: EventRef): Result<Unit> =
        ffi { timeline.redactEvent(target.toSdk(), reason = null) }

    override suspend fun retry(event: TimelineEvent): Result<Unit> =
        offMainThread {
            // A paused queue is revived, a Resend plan is replayed, anything else fails with the
            // plan's reason.
            retry(event, this@RustRoomTimeline)
        }

    /** Cancel-and-resend replay: enable the queue, then drop the event and send it again. */
    internal suspend fun resend(
        event: TimelineEvent,
        plan: SendRetry.Resend,
    ): Result<Unit> =
        sendQueue.enable().mapCatching {
            // getOrThrow inside mapCatching makes a failed discard fail the whole result, so
            // nothing is sent if the old event could not be dropped. The queue has already been
            // enabled at that point.
            discard(event.ref).getOrThrow()
            val inReplyToEventId = plan.inReplyToEventId
            // A plan without an in-reply-to id is sent as plain text, otherwise as a reply to that
            // event.
            if (inReplyToEventId == null) {
                timeline.send(textContent(plan.body))
            } else {
                timeline.sendReply(textContent(plan.body), inReplyToEventId)
            }
            // The result of send is dropped, so the returned Result is of type Unit.
            Unit
        }

    override suspend fun toggleReaction(
        target: EventRef,
        key: String,
    ): Result<Unit> = ffi { timeline.toggleReaction(target.toSdk(), key) }

    override suspend fun sendLocation(location: OutgoingLocation): Result<Unit> =
        ffi { sendLocationEvent(location) }

    // Returns the StateFlow itself, so a new collector immediately receives the current job list.
    override fun uploads(): Flow<List<UploadJob>> = uploadJobs

    /** A running upload: its origin payload and the SDK handle driving it. */
    private class RunningUpload(
        val payload: Any,
        val handle: SendAttachmentJoinHandle,
    )

    override suspend fun sendSticker(
        sticker: Sticker,
        inReplyToEventId: String?,
    ): Result<Unit> =
        ffi {
            /**
             * Sent as a raw event of type m.sticker, with its content built by StickerJson from
             * the sticker and the optional reply target.
             */
            room.sendRaw("m.sticker", StickerJson.content(sticker, inReplyToEventId))
        }

    override suspend fun sendImage(image: OutgoingImage): Result<Unit> =
        ffi {
            // Thumbnail metadata exists only when the image has a thumbnail, and the same
            // condition decides whether its file is passed to the SDK as a source.
            val thumbnail =
                image.thumbnail?.let {
                    ThumbnailInfo(
                        it.height.toULong(),
                        it.width.toULong(),
                        it.mimeType,
                        it.sizeBytes.toULong(),
                        null,
                    )
                }
            val info =
                ImageInfo(
                    image.height?.toULong(),
                    image.width?.toULong(),
                    image.mimeType,
                    image.sizeBytes?.toULong(),
                    thumbnail,
                    null,
                    image.blurhash,
                    false,
                    null,
                )
            val handle =
                timeline.sendImage(
                    image.uploadParameters(),
                    image.thumbnail?.let { UploadSource.File(it.filePath) },
                    info,
                )
            // Returns once the upload is registered; the upload itself is awaited in scope.
            track(image.fileName, image, handle)
        }

    override suspend fun sendVideo(video: OutgoingVideo): Result<Unit> =
        ffi {
            val poster =
                video.poster?.let {
                    ThumbnailInfo(
                        it.height.toULong(),
                        it.width.toULong(),
                        it.mimeType,
                        it.sizeBytes.toULong(),
                        null,
                    )
                }
            val info =
                VideoInfo(
                    video.durationMillis?.let(Duration::ofMillis),
                    video.height?.toULong(),
                    video.width?.toULong(),
                    video.mimeType,
                    video.sizeBytes?.toULong(),
                    poster,
                    null,
                    null,
                )
            val handle =
                timeline.sendVideo(
                    video.uploadParameters(),
                    video.poster?.let { UploadSource.File(it.filePath) },
                    info,
                )
            track(video.fileName, video, handle)
        }

    override suspend fun sendFile(file: OutgoingFile): Result<Unit> =
        ffi {
            val handle =
                timeline.sendFile(
                    UploadParameters(
                        UploadSource.File(file.filePath),
                        file.caption?.trim()?.takeIf { it.isNotBlank() },
                        null,
                        null,
                        null,
                        null,
                    ),
                    FileInfo(
                        file.mimeType,
                        file.sizeBytes?.toULong(),
                        null,
                        null,
                        null,
                    ),
                )
            /* Release the private staged copy once the upload has been queued. */
            track(file.fileName, file, handle) { file.releaseStagedCopy() }
        }

    override suspend fun sendVoiceMessage(voice: OutgoingVoiceMessage): Result<Unit> =
        ffi {
            val handle =
                timeline.sendVoiceMessage(
                    UploadParameters(
                        UploadSource.File(voice.filePath),
                        null,
                        null,
                        null,
                        null,
                        null,
                    ),
                    AudioInfo(
                        Duration.ofMillis(voice.durationMillis),
                        voice.sizeBytes?.toULong(),
                        voice.mimeType,
                        null,
                    ),
                    voice.waveform,
                )
            track(voice.fileName, voice, handle)
        }

    // Delegates to the helper of the same name that takes this timeline; ffi wraps its outcome as
    // the Result.
    override suspend fun createPoll(poll: NewPoll): Result<Unit> =
        ffi { createPoll(poll, this@RustRoomTimeline) }

    override suspend fun sendPollResponse(
        pollEventId: String,
        answerIds: List<String>,
    ): Result<Unit> =
        ffi { timeline.sendPollResponse(pollEventId, answerIds) }

    override suspend fun endPoll(
        pollEventId: String,
        text: String,
    ): Result<Unit> = ffi { timeline.endPoll(pollEventId, text) }

    /**
     * Cancels a running upload's SDK handle, releases the staged copy of a file
     * payload and drops the job from [uploads].
     */
    override suspend fun cancelUpload(id: String): Result<Unit> =
        ffi {
            // Removing the entry under the lock first means a later retryUpload for this id finds
            // nothing, and a success in track then has no entry left to remove.
            val running = uploadMutex.withLock { runningUploads.remove(id) }
            // Cancel failures are ignored, and only an OutgoingFile payload has a staged copy to
            // release; the job is filtered out even when the id was unknown.
            runCatching { running?.handle?.cancel() }
            (running?.payload as? OutgoingFile)?.releaseStagedCopy()
            uploadJobs.update { jobs -> jobs.filterNot { it.id == id } }
        }

    /** Drops the job and sends its payload again as a fresh upload. */
    override suspend fun retryUpload(id: String): Result<Unit> {
        // The entry and the job are both removed before the new send, so the fresh upload appears
        // under a new id from track.
        val running = uploadMutex.withLock { runningUploads.remove(id) }
        val payload = running?.payload
        uploadJobs.update { jobs -> jobs.filterNot { it.id == id } }
        return offMainThread {
            // No entry means the id was unknown, cancelled or already finished, so the result is a
            // failure with RETRY_UNSUPPORTED.
            payload?.let { retryUpload(it, this@RustRoomTimeline) }
                ?: Result.failure(IllegalStateException(RETRY_UNSUPPORTED))
        }
    }

    /**
     * Registers a running upload under a fresh id and waits for it in [scope]: a failed
     * upload stays listed as failed, a finished one runs [onQueued] and leaves the list.
     */
    private suspend fun track(
        fileName: String,
        payload: Any,
        handle: SendAttachmentJoinHandle,
        onQueued: () -> Unit = {},
    ) {
        // Ids are "upload-" followed by the next counter value, so two uploads never share an id
        // while the counter keeps increasing.
        val id = "upload-" + uploadCounter.incrementAndGet()
        // The entry is stored before the job is published, so retryUpload or cancelUpload can find
        // the payload as soon as the job is visible.
        uploadMutex.withLock { runningUploads[id] = RunningUpload(payload, handle) }
        uploadJobs.update { jobs -> jobs + UploadJob(id, fileName, UploadState.Uploading) }
        // Launched in scope rather than awaited, so the calling send returns after queuing and not
        // after the upload finishes.
        scope.launch {
            val result = runCatching { handle.join() }
            // A failed upload keeps its map entry and stays listed with its failure reason until
            // it is retried or cancelled.
            if (result.isFailure) {
                uploadJobs.update { jobs ->
                    jobs.map {
                        if (it.id == id) it.copy(state = UploadState.Failed(result.failureReason())) else it
                    }
                }
                return@launch
            }
            uploadMutex.withLock { runningUploads.remove(id) }
            // Runs only after a successful join, so a file's staged copy is kept for a retry after
            // a failure, and an exception from onQueued cannot stop the job from being removed.
            runCatching { onQueued() }
            uploadJobs.update { jobs -> jobs.filterNot { it.id == id } }
        }
    }

    override suspend fun retryDecryption(sessionIds: List<String>): Result<Unit> =
        ffi { retryDecryption(sessionIds, this@RustRoomTimeline) }

    override suspend fun retryReplyDetails(replyingEventId: String): Result<Unit> =
        ffi { fetchReplyDetails(this@RustRoomTimeline, replyingEventId) }

    override suspend fun markAsRead(publicly: Boolean): Result<Unit> =
        ffi {
            val type =
                if (publicly) ReceiptType.READ else ReceiptType.READ_PRIVATE
            timeline.markAsRead(type)
        }

    override suspend fun setTyping(typing: Boolean): Result<Unit> =
        ffi { room.typingNotice(typing) }

    /** Releases the native timeline and room, ignoring failures. */
    override fun close() {
        // The timeline is released before the room it belongs to, and each failure is ignored so
        // the second release still runs.
        runCatching { timeline.destroy() }
        runCatching { room.destroy() }
    }

    private fun OutgoingImage.uploadParameters(): UploadParameters =
        UploadParameters(
            UploadSource.File(filePath),
            caption?.trim()?.takeIf { it.isNotBlank() },
            null,
            null,
            null,
            null,
        )

    private fun OutgoingVideo.uploadParameters(): UploadParameters =
        UploadParameters(
            UploadSource.File(filePath),
            caption?.trim()?.takeIf { it.isNotBlank() },
            null,
            null,
            null,
            null,
        )

    // User-facing German messages; within this class only PAGINATION_FAILED and RETRY_UNSUPPORTED
    // are referenced.
    companion object {
        const val PAGINATION_FAILED = "Ältere Nachrichten konnten nicht geladen werden"
        const val POLL_LIMIT_OUT_OF_RANGE = "Die Umfrage erlaubt mehr Antworten, als sie hat"
        const val POSITION_OFF_THE_GLOBE = "Dieser Standort liegt nicht auf der Erde"
        const val RETRY_DECRYPTION_WITHOUT_SESSION =
            "Für diese Nachricht ist keine Sitzung bekannt, die neu entschlüsselt werden kann"
        const val RETRY_UNSUPPORTED = "Diese Nachricht kann nicht erneut gesendet werden"
    }
}
