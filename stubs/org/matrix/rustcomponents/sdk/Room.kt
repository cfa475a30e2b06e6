// Stand-in for the native Matrix SDK's room side (org.matrix.rustcomponents.sdk): Room with its
// state, members, power levels, typing, identity changes and live-location shares, and Timeline with
// sending, replies, edits, reactions, redactions, attachments, polls, locations, receipts and
// pagination. Listeners get diffs computed from the in-memory homeserver (Homeserver.kt).
package org.matrix.rustcomponents.sdk

import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.future.await
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** One change between two keyed lists. */
internal sealed class Op<T> {
    class Reset<T>(val values: List<T>) : Op<T>()
    class Insert<T>(val index: Int, val value: T) : Op<T>()
    class Set<T>(val index: Int, val value: T) : Op<T>()
    class Remove<T>(val index: Int) : Op<T>()
}

/** The changes that turn [old] into [new]: unchanged ends stay, the middle is set, removed or inserted. */
internal fun diff(old: List<Pair<String, Any>>, new: List<Pair<String, Any>>): List<Op<Pair<String, Any>>> {
    if (old == new) return emptyList()
    if (old.isEmpty()) return listOf(Op.Reset(new))
    var prefix = 0
    while (prefix < old.size && prefix < new.size && old[prefix] == new[prefix]) prefix++
    var suffix = 0
    while (suffix < old.size - prefix && suffix < new.size - prefix && old[old.size - 1 - suffix] == new[new.size - 1 - suffix]) suffix++
    val oldMid = old.subList(prefix, old.size - suffix)
    val newMid = new.subList(prefix, new.size - suffix)
    if (oldMid.map { it.first } == newMid.map { it.first }) {
        return newMid.mapIndexedNotNull { i, v -> if (v != oldMid[i]) Op.Set(prefix + i, v) else null }
    }
    return List(oldMid.size) { Op.Remove<Pair<String, Any>>(prefix) } + newMid.mapIndexed { i, v -> Op.Insert(prefix + i, v) }
}

/** Hands [emit] the changes each time the keyed list that [entries] gives (null: none yet) differs from the last one. */
internal fun listWatcher(entries: () -> List<Pair<String, Any>>?, emit: (List<Op<Pair<String, Any>>>) -> Unit): Watcher {
    var last = emptyList<Pair<String, Any>>()
    return Watcher {
        val now = entries() ?: return@Watcher
        val ops = diff(last, now)
        last = now
        if (ops.isNotEmpty()) emit(ops)
    }
}

interface RoomInterface {
    fun rawName(): String?

    fun topic(): String?

    fun members(): RoomMembersIterator

    fun getPowerLevels(): RoomPowerLevels

    fun liveLocationsObserver(): LiveLocationsObserver

    fun startLiveLocationShare(durationMillis: ULong): String

    fun sendLiveLocation(geoUri: String)

    fun stopLiveLocationShare()
}

class RoomPowerLevels internal constructor(private val room: HsRoom, private val userId: String) {
    fun canOwnUserSendState(stateEvent: uniffi.ruma_events.StateEventType): Boolean =
        Homeserver.read { room.canSendState(userId, stateEvent.type) }

    fun destroy() = Unit
}

class RoomMembersIterator internal constructor(private val members: List<RoomMember>) {
    private var next = 0

    fun nextChunk(chunkSize: UInt): List<RoomMember>? {
        if (next >= members.size) return null
        return members.subList(next, minOf(members.size, next + chunkSize.toInt())).also { next += it.size }
    }

    fun destroy() = Unit
}

class LiveLocationsObserver internal constructor(private val client: Client, private val roomId: String) {
    fun subscribe(listener: LiveLocationsListener): TaskHandle = Homeserver.watch(listWatcher({
        Homeserver.read {
            val room = rooms[roomId] ?: return@read null
            room.state.values.filter { it.type == BEACON_INFO && room.liveLocation(it).isLive }.map { info ->
                val last = room.liveLocation(info).locations.lastOrNull()
                info.stateKey!! to LiveLocationShare(
                    info.id, info.stateKey, info.ts.toULong(), (info.content.long("timeout") ?: 0).toULong(),
                    last?.let { LastLocation(LocationInfo(it.geoUri, it.description), it.ts) },
                ) as Any
            }
        }
    }) { ops ->
        listener.onUpdate(ops.map {
            when (it) {
                is Op.Reset -> LiveLocationShareUpdate.Reset(it.values.map { v -> v.second as LiveLocationShare })
                is Op.Insert -> LiveLocationShareUpdate.Insert(it.index.toUInt(), it.value.second as LiveLocationShare)
                is Op.Set -> LiveLocationShareUpdate.Set(it.index.toUInt(), it.value.second as LiveLocationShare)
                is Op.Remove -> LiveLocationShareUpdate.Remove(it.index.toUInt())
            }
        })
    })

    fun destroy() = Unit
}

class Room internal constructor(private val client: Client, private val roomId: String) : RoomInterface {
    private fun state() = Homeserver.read { room(roomId) }

    private fun me() = client.me()

    fun id(): String = roomId

    fun displayName(): String? = Homeserver.read { room(roomId).displayName(me()) }

    override fun rawName(): String? = Homeserver.read { room(roomId).stateOf("m.room.name")?.str("name") }

    override fun topic(): String? = Homeserver.read { room(roomId).stateOf("m.room.topic")?.str("topic") }

    fun membership(): Membership = Homeserver.read { membershipOf(room(roomId).membership(me())) }

    fun isDirect(): Boolean = state().direct

    fun isSpace(): Boolean = Homeserver.read { room(roomId).isSpace() }

    fun roomInfo(): RoomInfo = Homeserver.read { room(roomId).info(me()) }

    fun latestEvent(): LatestEventValue = Homeserver.read { room(roomId).latestEvent(me()) }

    fun leave() {
        Homeserver.edit { setMembership(room(roomId), me(), "leave") }
    }

    /** Sends a state event after checking the power level for it. */
    internal fun sendState(type: String, stateKey: String, content: JsonObject): String = Homeserver.edit {
        val room = room(roomId)
        requireJoined(room, me())
        if (!room.canSendState(me(), type)) {
            throw apiError(ErrorKind.Forbidden, "M_FORBIDDEN", "Your power level is too low to send $type", "status_code: 403")
        }
        append(room, type, me(), content, stateKey).id
    }

    fun setName(name: String) {
        sendState("m.room.name", "", buildJsonObject { put("name", name) })
    }

    fun setTopic(topic: String) {
        sendState("m.room.topic", "", buildJsonObject { put("topic", topic) })
    }

    /**
     * In this stub, tagOrder is ignored: only membership in the favourites set changes, while the
     * binding stores the order along with the favourite tag.
     */
    fun setIsFavourite(isFavourite: Boolean, tagOrder: Double?) {
        Homeserver.edit {
            val room = room(roomId)
            if (isFavourite) room.favourites += me() else room.favourites -= me()
            room.version++
        }
    }

    fun typingNotice(isTyping: Boolean) {
        Homeserver.edit {
            val room = room(roomId)
            requireJoined(room, me())
            if (isTyping) room.typing += me() else room.typing -= me()
        }
    }

    fun subscribeToTypingNotifications(listener: TypingNotificationsListener): TaskHandle =
        watchValue({ room(roomId).typing.toList() }, listener::call)

    fun subscribeToIdentityStatusChanges(listener: IdentityStatusChangeListener): TaskHandle {
        var last = emptyMap<String, IdentityState>()
        return Homeserver.watch {
            val now = Homeserver.read {
                val mine = account(me())
                room(roomId).members("join").filter { it != me() && accounts[it]?.crossSigning == true }
                    .associateWith { if (it in mine.verifiedUsers) IdentityState.VERIFIED else IdentityState.PINNED }
            }
            val changes = now.filter { (user, state) -> last[user] != state }.map { IdentityStatusChange(it.key, it.value) }
            last = now
            if (changes.isNotEmpty()) listener.call(changes)
        }
    }

    fun sendRaw(eventType: String, content: String) = client.send(roomId, eventType, content.json())

    fun sendStateEventRaw(eventType: String, stateKey: String, content: String) {
        sendState(eventType, stateKey, content.json())
    }

    override fun getPowerLevels(): RoomPowerLevels = RoomPowerLevels(state(), me())

    /**
     * In this stub, members() is the same as membersNoSync() and reads only the in-memory state,
     * while the binding's members() may first fetch the member list from the homeserver.
     */
    override fun members(): RoomMembersIterator = membersNoSync()

    fun membersNoSync(): RoomMembersIterator = Homeserver.read {
        val room = room(roomId)
        RoomMembersIterator(room.state.values.filter { it.type == "m.room.member" }.mapNotNull { it.stateKey }.map { room.member(it) })
    }

    fun timeline(): Timeline = Timeline(client, roomId, null)

    fun timelineWithConfiguration(configuration: TimelineConfiguration): Timeline =
        Timeline(client, roomId, (configuration.filter as? TimelineFilter.OnlyMessage)?.types?.map { "m." + it.name.lowercase() }?.toSet())

    override fun liveLocationsObserver(): LiveLocationsObserver = LiveLocationsObserver(client, roomId)

    private fun liveShare(): Ev? = Homeserver.read {
        val room = room(roomId)
        room.state["$BEACON_INFO|${me()}"]?.takeIf { room.liveLocation(it).isLive }
    }

    override fun startLiveLocationShare(durationMillis: ULong): String {
        val id = sendState(BEACON_INFO, me(), buildJsonObject {
            put("live", true)
            put("timeout", durationMillis.toLong())
            put(TS_KEY, Homeserver.now())
            put("org.matrix.msc3488.asset", buildJsonObject { put("type", "m.self") })
        })
        // The share ends by itself once its time is up.
        Homeserver.post(durationMillis.toLong() + 1) { Homeserver.changed() }
        return id
    }

    override fun sendLiveLocation(geoUri: String) {
        val share = liveShare() ?: throw LiveLocationException.NotLive("No live location share in $roomId")
        Homeserver.edit {
            append(room(roomId), BEACON, me(), buildJsonObject {
                put("m.relates_to", reference(share.id))
                put(LOCATION_KEY, buildJsonObject { put("uri", geoUri) })
                put(TS_KEY, now())
            })
        }
    }

    override fun stopLiveLocationShare() {
        val share = liveShare() ?: throw LiveLocationException.NotLive("No live location share in $roomId")
        sendState(BEACON_INFO, me(), share.content.with("live" to JsonPrimitive(false)))
    }

    /**
     * In this stub, destroy is empty, while the binding frees the native room object; a Room here
     * stays usable after it.
     */
    fun destroy() = Unit
}

private fun reference(eventId: String) = buildJsonObject {
    put("rel_type", "m.reference")
    put("event_id", eventId)
}

/** Waits for an attachment to be uploaded and sent. */
class SendAttachmentJoinHandle internal constructor(private val work: CompletableFuture<Unit>) {
    suspend fun join() = work.await()

    fun cancel() {
        work.cancel(false)
    }
}

class Timeline internal constructor(private val client: Client, private val roomId: String, private val onlyTypes: Set<String>?) {
    @Volatile private var startSeq: Long = Homeserver.read { firstSeq(room(roomId), Long.MAX_VALUE, PAGE) }

    private fun me() = client.me()

    private fun visible(room: HsRoom) =
        room.events.filter { it.visibleTo(me()) && (onlyTypes == null || it.type == "m.room.message" && it.content.str("msgtype") in onlyTypes) }

    /** The first seq when [count] more visible events before [before] are shown. */
    private fun firstSeq(room: HsRoom, before: Long, count: Int): Long =
        visible(room).filter { it.seq < before }.takeLast(count).firstOrNull()?.seq ?: before.coerceAtMost(room.events.firstOrNull()?.seq ?: 0)

    fun addListener(listener: TimelineListener): TaskHandle = Homeserver.watch(listWatcher({
        Homeserver.read { rooms[roomId]?.timelineEntries(me(), startSeq, onlyTypes) }
    }) { ops ->
        val item = { e: Pair<String, Any> -> TimelineItem(e.second as? EventTimelineItem, e.second as? VirtualTimelineItem) }
        listener.onUpdate(ops.map {
            when (it) {
                is Op.Reset -> TimelineDiff.Reset(it.values.map(item))
                is Op.Insert -> TimelineDiff.Insert(it.index, item(it.value))
                is Op.Set -> TimelineDiff.Set(it.index, item(it.value))
                is Op.Remove -> TimelineDiff.Remove(it.index)
            }
        })
    })

    /** Shows [numEvents] more events before the first one shown; true once the room's start is shown. */
    fun paginateBackwards(numEvents: UShort): Boolean {
        val reachedStart = Homeserver.edit {
            val room = room(roomId)
            startSeq = firstSeq(room, startSeq, numEvents.toInt())
            visible(room).none { it.seq < startSeq }
        }
        return reachedStart
    }

    private fun find(id: EventOrTransactionId): Ev = Homeserver.read {
        val key = when (id) {
            is EventOrTransactionId.EventId -> id.eventId
            is EventOrTransactionId.TransactionId -> id.transactionId
        }
        room(roomId).find(key) ?: throw apiError(ErrorKind.NotFound, "M_NOT_FOUND", "Unknown event $key", "status_code: 404")
    }

    private fun reply(content: JsonObject, inReplyTo: String?): JsonObject = if (inReplyTo == null) content else content.with(
        "m.relates_to" to buildJsonObject { put("m.in_reply_to", buildJsonObject { put("event_id", inReplyTo) }) },
    )

    fun send(msg: RoomMessageEventContentWithoutRelation) = client.send(roomId, "m.room.message", msg.toJson())

    fun sendReply(msg: RoomMessageEventContentWithoutRelation, eventId: String) =
        client.send(roomId, "m.room.message", reply(msg.toJson(), eventId))

    fun edit(eventOrTransactionId: EventOrTransactionId, newContent: EditedContent) {
        val target = find(eventOrTransactionId)
        if (target.sender != me() || target.redacted) throw ClientException.Generic("Only own messages can be edited", null)
        val content = (newContent as EditedContent.RoomMessage).content.toJson()
        if (!target.remote) {
            Homeserver.edit { target.content = content.with("m.relates_to" to target.relates()).also { room(roomId).version++ } }
            return
        }
        client.send(roomId, "m.room.message", content.with(
            "body" to JsonPrimitive(" * " + content.str("body")),
            "m.new_content" to content,
            "m.relates_to" to buildJsonObject {
                put("rel_type", "m.replace")
                put("event_id", target.id)
            },
        ))
    }

    fun redactEvent(eventOrTransactionId: EventOrTransactionId, reason: String?) {
        val target = find(eventOrTransactionId)
        Homeserver.edit {
            val room = room(roomId)
            when {
                // A message not yet sent is only dropped from the send queue.
                !target.remote -> room.events.remove(target).also { room.version++ }
                target.sender != me() && room.powerOf(me()) < (room.stateOf("m.room.power_levels")?.long("redact") ?: 50) ->
                    throw apiError(ErrorKind.Forbidden, "M_FORBIDDEN", "Your power level is too low to redact", "status_code: 403")
                else -> append(room, "m.room.redaction", me(), buildJsonObject {
                    put("redacts", target.id)
                    reason?.let { put("reason", it) }
                })
            }
        }
    }

    fun toggleReaction(itemId: EventOrTransactionId, key: String) {
        val target = find(itemId)
        val own = Homeserver.read {
            room(roomId).events.firstOrNull { it.type == "m.reaction" && !it.redacted && it.sender == me() && it.relatedId() == target.id && it.relates()?.str("key") == key }
        }
        if (own != null) {
            redactEvent(if (own.remote) EventOrTransactionId.EventId(own.id) else EventOrTransactionId.TransactionId(own.txnId), null)
        } else {
            client.send(roomId, "m.reaction", buildJsonObject {
                put("m.relates_to", buildJsonObject {
                    put("rel_type", "m.annotation")
                    put("event_id", target.id)
                    put("key", key)
                })
            })
        }
    }

    fun sendLocation(
        body: String,
        geoUri: String,
        description: String?,
        zoomLevel: UByte?,
        assetType: AssetType?,
        repliedToEventId: String? = null,
    ) = client.send(roomId, "m.room.message", reply(buildJsonObject {
        put("msgtype", "m.location")
        put("body", body)
        put("geo_uri", geoUri)
        put(LOCATION_KEY, buildJsonObject {
            put("uri", geoUri)
            description?.let { put("description", it) }
            zoomLevel?.let { put("zoom_level", it.toInt()) }
        })
        put("org.matrix.msc3488.asset", buildJsonObject { put("type", if (assetType == AssetType.PIN) "m.pin" else "m.self") })
    }, repliedToEventId))

    /** Uploads the file (and thumbnail) off the caller's thread, then sends what [content] makes of them. */
    private fun attach(params: UploadParameters, thumbnail: UploadSource?, mimeType: String?, content: (JsonObject) -> JsonObject) =
        SendAttachmentJoinHandle(CompletableFuture.supplyAsync {
            val file = File((params.source as UploadSource.File).filename)
            val url = Homeserver.edit { upload(file.readBytes(), mimeType ?: "application/octet-stream") }
            val thumbnailUrl = (thumbnail as? UploadSource.File)?.let { Homeserver.edit { upload(File(it.filename).readBytes(), "image/jpeg") } }
            val base = buildJsonObject {
                put("body", params.caption ?: file.name)
                put("filename", file.name)
                put("url", url)
                thumbnailUrl?.let { put("thumbnail_url", it) }
                params.formattedCaption?.let {
                    put("format", "org.matrix.custom.html")
                    put("formatted_body", it.body)
                }
            }
            client.send(roomId, "m.room.message", reply(content(base), params.inReplyTo))
        })

    private fun info(vararg entries: Pair<String, Any?>): JsonElement = JsonObject(entries.mapNotNull { (k, v) ->
        when (v) {
            null -> null
            is JsonElement -> k to v
            is Number -> k to JsonPrimitive(v)
            is ULong -> k to JsonPrimitive(v.toLong())
            else -> k to JsonPrimitive(v.toString())
        }
    }.toMap())

    private fun thumbnailInfo(t: ThumbnailInfo?) = t?.let { info("h" to it.height, "w" to it.width, "mimetype" to it.mimetype, "size" to it.size) }

    private fun JsonObject.media(msgtype: String, info: JsonElement, thumbnailUrl: Boolean): JsonObject {
        val withThumb = if (thumbnailUrl && containsKey("thumbnail_url")) JsonObject((info as JsonObject) + ("thumbnail_url" to this["thumbnail_url"]!!)) else info
        return JsonObject(filterKeys { it != "thumbnail_url" }).with("msgtype" to JsonPrimitive(msgtype), "info" to withThumb)
    }

    fun sendImage(params: UploadParameters, thumbnailSource: UploadSource?, imageInfo: ImageInfo): SendAttachmentJoinHandle =
        attach(params, thumbnailSource, imageInfo.mimetype) {
            it.media("m.image", info(
                "h" to imageInfo.height, "w" to imageInfo.width, "mimetype" to imageInfo.mimetype, "size" to imageInfo.size,
                "xyz.amorgan.blurhash" to imageInfo.blurhash, "thumbnail_info" to thumbnailInfo(imageInfo.thumbnailInfo),
            ), true)
        }

    fun sendVideo(params: UploadParameters, thumbnailSource: UploadSource?, videoInfo: VideoInfo): SendAttachmentJoinHandle =
        attach(params, thumbnailSource, videoInfo.mimetype) {
            it.media("m.video", info(
                "h" to videoInfo.height, "w" to videoInfo.width, "mimetype" to videoInfo.mimetype, "size" to videoInfo.size,
                "duration" to videoInfo.duration?.toMillis(), "thumbnail_info" to thumbnailInfo(videoInfo.thumbnailInfo),
            ), true)
        }

    fun sendFile(params: UploadParameters, fileInfo: FileInfo): SendAttachmentJoinHandle =
        attach(params, null, fileInfo.mimetype) { it.media("m.file", info("mimetype" to fileInfo.mimetype, "size" to fileInfo.size), false) }

    fun sendVoiceMessage(params: UploadParameters, audioInfo: AudioInfo, waveform: List<Float>): SendAttachmentJoinHandle =
        attach(params, null, audioInfo.mimetype) {
            val scale = if (waveform.all { v -> v <= 1f }) 1024f else 1f
            it.media("m.audio", info("mimetype" to audioInfo.mimetype, "size" to audioInfo.size, "duration" to audioInfo.duration?.toMillis()), false).with(
                "org.matrix.msc1767.audio" to buildJsonObject {
                    put("duration", audioInfo.duration?.toMillis() ?: 0)
                    put("waveform", JsonArray(waveform.map { v -> JsonPrimitive((v * scale).toInt().coerceIn(0, 1024)) }))
                },
                "org.matrix.msc3245.voice" to JsonObject(emptyMap()),
            )
        }

    fun createPoll(question: String, answers: List<String>, maxSelections: UByte, pollKind: PollKind) =
        client.send(roomId, POLL_START, buildJsonObject {
            put(TEXT_KEY, question + answers.mapIndexed { i, a -> "\n${i + 1}. $a" }.joinToString(""))
            put(POLL_START, buildJsonObject {
                put("question", buildJsonObject { put(TEXT_KEY, question) })
                put("kind", if (pollKind == PollKind.UNDISCLOSED) "org.matrix.msc3381.poll.undisclosed" else "org.matrix.msc3381.poll.disclosed")
                put("max_selections", maxSelections.toInt())
                put("answers", JsonArray(answers.mapIndexed { i, a ->
                    buildJsonObject {
                        put("id", "answer-${i + 1}")
                        put(TEXT_KEY, a)
                    }
                }))
            })
        })

    fun sendPollResponse(pollStartEventId: String, answers: List<String>) =
        client.send(roomId, POLL_RESPONSE, buildJsonObject {
            put("m.relates_to", reference(pollStartEventId))
            put(POLL_RESPONSE, buildJsonObject { put("answers", JsonArray(answers.map(::JsonPrimitive))) })
        })

    fun endPoll(pollStartEventId: String, text: String) {
        val poll = find(EventOrTransactionId.EventId(pollStartEventId))
        if (poll.sender != me()) throw Homeserver.apiError(ErrorKind.Forbidden, "M_FORBIDDEN", "Only the poll's author can end it")
        client.send(roomId, POLL_END, buildJsonObject {
            put("m.relates_to", reference(pollStartEventId))
            put(TEXT_KEY, text)
        })
    }

    /** Tries the given sessions again with the keys the account now has. */
    fun retryDecryption(sessionIds: List<String>) {
        Homeserver.edit { room(roomId).version++ }
    }

    /**
     * In this stub, only the event's existence is checked, throwing NotFound for an unknown id,
     * and nothing is loaded, while the binding fetches the replied-to details and updates the
     * timeline item.
     */
    fun fetchDetailsForEvent(eventId: String) {
        find(EventOrTransactionId.EventId(eventId))
    }

    fun markAsRead(receiptType: ReceiptType) {
        Homeserver.edit {
            val room = room(roomId)
            val last = room.events.lastOrNull { it.remote && it.visibleTo(me()) } ?: return@edit
            room.receipts[me()] = ReadReceipt(last.id, now(), receiptType == ReceiptType.READ_PRIVATE)
            room.version++
        }
    }

    fun destroy() = Unit
}

private const val PAGE = 20
