// Stand-in for the native Matrix SDK's view of a room: turns the in-memory homeserver state
// (Homeserver.kt) into the values the SDK hands the app (room info, latest event, timeline items with
// edits, reactions, replies, redactions, polls, live locations and receipts, notification items),
// as one user sees them.
package org.matrix.rustcomponents.sdk

import java.time.Duration
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

internal const val POLL_START = "org.matrix.msc3381.poll.start"
internal const val POLL_RESPONSE = "org.matrix.msc3381.poll.response"
internal const val POLL_END = "org.matrix.msc3381.poll.end"
internal const val BEACON_INFO = "org.matrix.msc3672.beacon_info"
internal const val BEACON = "org.matrix.msc3672.beacon"
internal const val TEXT_KEY = "org.matrix.msc1767.text"
internal const val LOCATION_KEY = "org.matrix.msc3488.location"
internal const val TS_KEY = "org.matrix.msc3488.ts"

private val HIDDEN_TYPES = setOf("m.reaction", "m.room.redaction", POLL_RESPONSE, POLL_END, BEACON, "m.room.power_levels")

private val MESSAGE_TYPES = setOf("m.room.message", "m.sticker", POLL_START, "m.room.encrypted")

internal fun HsRoom.isSpace() = stateOf("m.room.create")?.str("type") == "m.space"

internal fun HsRoom.encrypted() = stateOf("m.room.encryption") != null

internal fun HsRoom.heroes(viewer: String): List<RoomHero> =
    (members("join") + members("invite")).filter { it != viewer }.take(5)
        .map { RoomHero(it, Homeserver.displayNameOf(it, this), Homeserver.avatarOf(it, this)) }

internal fun HsRoom.displayName(viewer: String): String? =
    stateOf("m.room.name")?.str("name")?.takeIf { it.isNotBlank() }
        ?: stateOf("m.room.canonical_alias")?.str("alias")
        ?: heroes(viewer).map { it.displayName ?: it.userId }.takeIf { it.isNotEmpty() }?.joinToString(", ")

internal fun membershipOf(value: String?): Membership = when (value) {
    "join" -> Membership.JOINED
    "invite" -> Membership.INVITED
    "knock" -> Membership.KNOCKED
    "ban" -> Membership.BANNED
    else -> Membership.LEFT
}

internal fun membershipStateOf(value: String?): MembershipState = when (value) {
    "join" -> MembershipState.Join
    "invite" -> MembershipState.Invite
    "knock" -> MembershipState.Knock
    "ban" -> MembershipState.Ban
    else -> MembershipState.Leave
}

internal fun HsRoom.member(userId: String) =
    RoomMember(userId, Homeserver.displayNameOf(userId, this), Homeserver.avatarOf(userId, this), membershipStateOf(membership(userId)))

internal fun profile(userId: String, room: HsRoom?): ProfileDetails =
    ProfileDetails.Ready(Homeserver.displayNameOf(userId, room), Homeserver.avatarOf(userId, room))

/** Messages of others after the viewer's read receipt. */
internal fun HsRoom.unread(viewer: String): Int {
    val readSeq = receipts[viewer]?.let { r -> find(r.eventId)?.seq } ?: 0
    return events.count { it.seq > readSeq && it.sender != viewer && it.remote && !it.redacted && it.type in MESSAGE_TYPES && it.relType() != "m.replace" }
}

internal fun Account.roomMode(roomId: String): RoomNotificationMode? {
    ruleOf("override", roomId)?.let { if (it.array("actions").isEmpty()) return RoomNotificationMode.MUTE }
    return ruleOf("room", roomId)?.let {
        if (it.notifies()) RoomNotificationMode.ALL_MESSAGES else RoomNotificationMode.MENTIONS_AND_KEYWORDS_ONLY
    }
}

internal fun defaultRuleId(encrypted: Boolean, oneToOne: Boolean) = when {
    oneToOne && encrypted -> ".m.rule.encrypted_room_one_to_one"
    oneToOne -> ".m.rule.room_one_to_one"
    encrypted -> ".m.rule.encrypted"
    else -> ".m.rule.message"
}

internal fun Account.defaultMode(encrypted: Boolean, oneToOne: Boolean): RoomNotificationMode =
    if (ruleOf("underride", defaultRuleId(encrypted, oneToOne))?.notifies() != false) {
        RoomNotificationMode.ALL_MESSAGES
    } else {
        RoomNotificationMode.MENTIONS_AND_KEYWORDS_ONLY
    }

internal fun HsRoom.info(viewer: String): RoomInfo {
    val membership = membership(viewer)
    val inviter = if (membership == "invite") state["m.room.member|$viewer"]?.sender?.let { member(it) } else null
    val unread = unread(viewer).toULong()
    val mode = Homeserver.accounts[viewer]?.roomMode(id)
    val heroes = heroes(viewer)
    return RoomInfo(
        id = id,
        displayName = displayName(viewer),
        rawName = stateOf("m.room.name")?.str("name"),
        topic = stateOf("m.room.topic")?.str("topic"),
        avatarUrl = stateOf("m.room.avatar")?.str("url") ?: heroes.takeIf { direct }?.firstOrNull()?.avatarUrl,
        encryptionState = if (encrypted()) uniffi.matrix_sdk_base.EncryptionState.ENCRYPTED else uniffi.matrix_sdk_base.EncryptionState.NOT_ENCRYPTED,
        isDirect = direct,
        isSpace = isSpace(),
        membership = membershipOf(membership),
        inviter = inviter,
        heroes = heroes,
        activeMembersCount = (members("join").size + members("invite").size).toULong(),
        joinedMembersCount = members("join").size.toULong(),
        canonicalAlias = stateOf("m.room.canonical_alias")?.str("alias"),
        alternativeAliases = stateOf("m.room.canonical_alias")?.array("alt_aliases").orEmpty().map { (it as JsonPrimitive).content },
        isFavourite = viewer in favourites,
        numUnreadMessages = unread,
        numUnreadNotifications = if (mode == RoomNotificationMode.MUTE) 0u else unread,
        cachedUserDefinedNotificationMode = mode,
    )
}

internal fun HsRoom.latestEvent(viewer: String): LatestEventValue {
    if (membership(viewer) == "invite") {
        val invite = state["m.room.member|$viewer"]!!
        return LatestEventValue.RemoteInvite(invite.ts.toULong(), invite.sender)
    }
    val ev = events.lastOrNull { it.visibleTo(viewer) && it.stateKey == null } ?: return LatestEventValue.None
    val content = ev.itemContent(this, viewer)
    return if (ev.remote) {
        LatestEventValue.Remote(ev.ts.toULong(), ev.sender, ev.sender == viewer, profile(ev.sender, this), content)
    } else {
        LatestEventValue.Local(ev.ts.toULong(), ev.sender, profile(ev.sender, this), content)
    }
}

internal fun Ev.visibleTo(viewer: String) =
    (remote || sender == viewer) && type !in HIDDEN_TYPES && relType() != "m.replace"

internal fun mediaSource(url: String?) = MediaSource(url.orEmpty())

private fun JsonObject.ulong(key: String) = long(key)?.toULong()

private fun thumbnailInfo(info: JsonObject?) = info?.let {
    ThumbnailInfo(it.ulong("h"), it.ulong("w"), it.str("mimetype"), it.ulong("size"), null)
}

internal fun imageInfo(info: JsonObject) = ImageInfo(
    info.ulong("h"), info.ulong("w"), info.str("mimetype"), info.ulong("size"),
    thumbnailInfo(info.obj("thumbnail_info")), info.str("thumbnail_url")?.let(::mediaSource),
    info.str("xyz.amorgan.blurhash"), null, null,
)

internal fun messageType(content: JsonObject): MessageType {
    val body = content.str("body").orEmpty()
    val formatted = content.str("formatted_body")?.takeIf { content.str("format") == "org.matrix.custom.html" }?.let { FormattedBody(MessageFormat.Html, it) }
    val filename = content.str("filename") ?: body
    val caption = body.takeIf { content.str("filename") != null && it != filename }
    val source = mediaSource(content.str("url"))
    val info = content.obj("info")
    return when (val msgtype = content.str("msgtype")) {
        "m.text" -> MessageType.Text(TextMessageContent(body, formatted))
        "m.notice" -> MessageType.Notice(TextMessageContent(body, formatted))
        "m.emote" -> MessageType.Emote(TextMessageContent(body, formatted))
        "m.image" -> MessageType.Image(ImageMessageContent(filename, caption, source, info?.let(::imageInfo)))
        "m.video" -> MessageType.Video(VideoMessageContent(filename, caption, source, info?.let {
            VideoInfo(it.long("duration")?.let(Duration::ofMillis), it.ulong("h"), it.ulong("w"), it.str("mimetype"), it.ulong("size"),
                thumbnailInfo(it.obj("thumbnail_info")), it.str("thumbnail_url")?.let(::mediaSource), it.str("xyz.amorgan.blurhash"))
        }))
        "m.file" -> MessageType.File(FileMessageContent(filename, caption, source, info?.let {
            FileInfo(it.str("mimetype"), it.ulong("size"), null, null, null)
        }))
        "m.audio" -> MessageType.Audio(AudioMessageContent(
            filename, caption, source,
            info?.let { AudioInfo(it.long("duration")?.let(Duration::ofMillis), it.ulong("size"), it.str("mimetype"), null) },
            content.obj("org.matrix.msc1767.audio")?.let { audio ->
                UnstableAudioDetailsContent(
                    Duration.ofMillis(audio.long("duration") ?: 0),
                    audio.array("waveform").map { (it as JsonPrimitive).content.toInt().toUShort() },
                )
            },
            UnstableVoiceContent().takeIf { content.containsKey("org.matrix.msc3245.voice") },
        ))
        "m.location" -> MessageType.Location(LocationContent(
            body, content.str("geo_uri").orEmpty(), content.obj(LOCATION_KEY)?.str("description"),
            if (content.obj("org.matrix.msc3488.asset")?.str("type") == "m.pin") AssetType.PIN else AssetType.SENDER,
        ))
        else -> MessageType.Other(msgtype.orEmpty(), body)
    }
}

private fun HsRoom.related(ev: Ev, type: String) = events.filter { it.type == type && !it.redacted && it.relatedId() == ev.id && it.remote }

internal fun HsRoom.reactions(ev: Ev): List<Reaction> =
    events.filter { it.type == "m.reaction" && !it.redacted && it.relatedId() == ev.id }
        .groupBy { it.relates()?.str("key").orEmpty() }
        .map { (key, list) -> Reaction(key, list.map { ReactionSenderData(it.sender, it.ts.toULong()) }) }

/** The newest edit of [ev] by its own sender. */
internal fun HsRoom.lastEdit(ev: Ev): Ev? =
    events.lastOrNull { it.type == ev.type && !it.redacted && it.relType() == "m.replace" && it.relatedId() == ev.id && it.sender == ev.sender }

private fun HsRoom.poll(ev: Ev, content: JsonObject): MsgLikeKind.Poll {
    val start = content.obj(POLL_START) ?: JsonObject(emptyMap())
    val end = events.firstOrNull { it.type == POLL_END && it.relatedId() == ev.id && !it.redacted }
    val votes = linkedMapOf<String, MutableList<String>>()
    related(ev, POLL_RESPONSE).filter { end == null || it.seq < end.seq }.groupBy { it.sender }.forEach { (user, responses) ->
        responses.last().content.obj(POLL_RESPONSE)?.array("answers")?.forEach {
            votes.getOrPut((it as JsonPrimitive).content) { mutableListOf() } += user
        }
    }
    return MsgLikeKind.Poll(
        question = start.obj("question")?.str(TEXT_KEY) ?: start.obj("question")?.str("body").orEmpty(),
        kind = if (start.str("kind")?.endsWith("undisclosed") == true) PollKind.UNDISCLOSED else PollKind.DISCLOSED,
        maxSelections = (start.long("max_selections") ?: 1).toULong(),
        answers = start.array("answers").map { PollAnswer((it as JsonObject).str("id").orEmpty(), it.str(TEXT_KEY).orEmpty()) },
        votes = votes,
        endTime = end?.ts?.toULong(),
        hasBeenEdited = false,
    )
}

internal fun HsRoom.liveLocation(ev: Ev): LiveLocationContent {
    val timeout = ev.content.long("timeout") ?: 0
    return LiveLocationContent(
        isLive = ev.content.bool("live") && ev.ts + timeout > Homeserver.now() && state["$BEACON_INFO|${ev.stateKey}"] === ev,
        ts = ev.ts.toULong(),
        timeoutMs = timeout.toULong(),
        description = ev.content.str("description"),
        locations = related(ev, BEACON).map {
            BeaconLocation(it.content.obj(LOCATION_KEY)?.str("uri").orEmpty(), (it.content.long(TS_KEY) ?: it.ts).toULong(), it.content.obj(LOCATION_KEY)?.str("description"))
        },
    )
}

/** What an encrypted event holds for [viewer]: its plain event once the viewer has its session key. */
private fun HsRoom.decrypted(ev: Ev, viewer: String): Pair<String, JsonObject>? {
    val account = Homeserver.accounts[viewer] ?: return null
    // Holds no cryptography: the clear event is read from the event's own plaintext field and is
    // shown only when the viewer's account lists its session id among its room keys, unlike the
    // native SDK, which decrypts the Megolm ciphertext with the session key.
    val plain = ev.content.obj("plaintext") ?: return null
    val sessionId = ev.content.str("session_id") ?: return null
    return if (sessionId in account.roomKeys) {
        plain.str("type").orEmpty() to (plain.obj("content") ?: JsonObject(emptyMap()))
    } else {
        null
    }
}

private fun HsRoom.undecryptable(ev: Ev, viewer: String): EncryptedMessage {
    val joinedAt = state["m.room.member|$viewer"]?.ts ?: 0
    val cause = when {
        ev.ts < joinedAt -> uniffi.matrix_sdk_crypto.UtdCause.SENT_BEFORE_WE_JOINED
        Homeserver.accounts[viewer]?.backup != true -> uniffi.matrix_sdk_crypto.UtdCause.HISTORICAL_MESSAGE_AND_BACKUP_IS_DISABLED
        else -> uniffi.matrix_sdk_crypto.UtdCause.UNKNOWN
    }
    return EncryptedMessage.MegolmV1AesSha2(ev.content.str("session_id").orEmpty(), cause)
}

internal fun Ev.itemContent(room: HsRoom, viewer: String, withReply: Boolean = true): TimelineItemContent {
    if (stateKey != null && type != BEACON_INFO) {
        val before = room.events.lastOrNull { it.seq < seq && it.type == type && it.stateKey == stateKey }?.content
        return if (type == "m.room.member" && before?.str("membership") == "join" && content.str("membership") == "join") {
            TimelineItemContent.ProfileChange(content.str("displayname"), content.str("avatar_url"))
        } else if (type == "m.room.member") {
            TimelineItemContent.RoomMembership(stateKey, content.str("membership"))
        } else {
            TimelineItemContent.State(stateKey, type)
        }
    }
    val edit = room.lastEdit(this)
    val (type, c) = if (this.type == "m.room.encrypted") room.decrypted(this, viewer) ?: (this.type to content) else this.type to content
    val effective = edit?.content?.obj("m.new_content") ?: c
    val kind = when {
        redacted -> MsgLikeKind.Redacted
        type == "m.room.message" -> MsgLikeKind.Message(MessageContent(messageType(effective), effective.str("body").orEmpty(), edit != null))
        type == "m.sticker" -> MsgLikeKind.Sticker(c.str("body").orEmpty(), imageInfo(c.obj("info") ?: JsonObject(emptyMap())), mediaSource(c.str("url")))
        type == POLL_START -> room.poll(this, c)
        type == BEACON_INFO -> MsgLikeKind.LiveLocation(room.liveLocation(this))
        type == "m.room.encrypted" -> MsgLikeKind.UnableToDecrypt(room.undecryptable(this, viewer))
        else -> MsgLikeKind.Other(type)
    }
    val reply = c.obj("m.relates_to")?.obj("m.in_reply_to")?.str("event_id")?.takeIf { withReply }?.let { id ->
        val target = room.find(id)
        InReplyToDetails(
            id,
            if (target == null) {
                EmbeddedEventDetails.Unavailable
            } else {
                EmbeddedEventDetails.Ready(target.itemContent(room, viewer, false), target.sender, profile(target.sender, room))
            },
        )
    }
    return TimelineItemContent.MsgLike(MsgLikeContent(kind, room.reactions(this), reply))
}

internal fun Ev.timelineItem(room: HsRoom, viewer: String): EventTimelineItem {
    val own = sender == viewer
    val itemContent = itemContent(room, viewer)
    val receipts = room.receipts.filter { (user, r) -> r.eventId == id && (!r.private || user == viewer) }
        .mapValues { Receipt(it.value.ts.toULong()) }
    return EventTimelineItem(
        isRemote = remote,
        eventOrTransactionId = if (remote) EventOrTransactionId.EventId(id) else EventOrTransactionId.TransactionId(txnId),
        sender = sender,
        senderProfile = profile(sender, room),
        isOwn = own,
        isEditable = own && !redacted && type == "m.room.message" && content.str("msgtype") in setOf("m.text", "m.notice", "m.emote"),
        content = itemContent,
        reactions = room.reactions(this),
        eventTypeRaw = type,
        timestamp = ts.toULong(),
        localSendState = when {
            !own -> null
            failure != null -> EventSendState.SendingFailed(failure!!, recoverable)
            !remote -> EventSendState.NotSentYet
            else -> EventSendState.Sent(id)
        },
        readReceipts = receipts,
        canBeRepliedTo = remote && !redacted && stateKey == null,
    )
}

/** The events of a timeline as keyed values, from [startSeq] on, with the viewer's read marker. */
internal fun HsRoom.timelineEntries(viewer: String, startSeq: Long, onlyTypes: Set<String>?): List<Pair<String, Any>> {
    val shown = events.filter { it.seq >= startSeq && it.visibleTo(viewer) }
        .filter { onlyTypes == null || it.type == "m.room.message" && !it.redacted && it.content.str("msgtype") in onlyTypes }
    val readSeq = receipts[viewer]?.let { find(it.eventId)?.seq }
    val entries = mutableListOf<Pair<String, Any>>()
    shown.forEach { ev ->
        entries += "e${ev.seq}" to ev.timelineItem(this, viewer)
        if (ev.seq == readSeq && onlyTypes == null && shown.any { it.seq > ev.seq && it.sender != viewer }) {
            entries += "read-marker" to VirtualTimelineItem.ReadMarker
        }
    }
    return entries
}

internal fun HsRoom.notificationItem(ev: Ev, viewer: String): NotificationItem {
    val account = Homeserver.accounts[viewer]
    val info = info(viewer)
    val content = when {
        ev.type == "m.room.member" -> null
        ev.stateKey != null -> TimelineEventContent.State(StateEventContent.BeaconInfo)
        else -> TimelineEventContent.MessageLike(
            when (val kind = (ev.itemContent(this, viewer) as? TimelineItemContent.MsgLike)?.content?.kind) {
                is MsgLikeKind.Message -> MessageLikeEventContent.RoomMessage(kind.content.msgType, ev.replyTo())
                is MsgLikeKind.Poll -> MessageLikeEventContent.Poll(kind.question)
                is MsgLikeKind.Sticker -> MessageLikeEventContent.Sticker
                else -> if (ev.type == BEACON) MessageLikeEventContent.Beacon else MessageLikeEventContent.RoomEncrypted
            },
        )
    }
    val oneToOne = info.activeMembersCount <= 2u
    val mode = account?.roomMode(id) ?: account?.defaultMode(encrypted(), oneToOne)
    return NotificationItem(
        event = content?.let { NotificationEvent.Timeline(TimelineEvent(ev.id, ev.sender, ev.ts.toULong(), it)) } ?: NotificationEvent.Invite(ev.sender),
        senderInfo = NotificationSenderInfo(Homeserver.displayNameOf(ev.sender, this), Homeserver.avatarOf(ev.sender, this)),
        roomInfo = NotificationRoomInfo(
            info.displayName ?: id, info.avatarUrl, info.canonicalAlias, info.joinedMembersCount,
            encrypted(), direct, direct && oneToOne,
        ),
        isNoisy = mode == RoomNotificationMode.ALL_MESSAGES,
        hasMention = viewer in ev.content.obj("m.mentions")?.array("user_ids").orEmpty().map { (it as JsonPrimitive).content },
    )
}

/** Markdown as the composer sends it: `**strong**`, `*emphasis*`, `` `code` `` and line breaks become HTML. */
fun messageEventContentFromMarkdown(md: String): RoomMessageEventContentWithoutRelation {
    val escaped = md.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
    // Handles only bold, italic, inline code and newlines, each by a regular expression over the
    // escaped text, unlike the native SDK, which parses the full Markdown syntax, so links, lists,
    // headings and the like stay as plain text here; when none of these four marks occur, the HTML
    // equals the escaped text and the content carries no formatted body.
    val html = escaped
        .replace(Regex("\\*\\*(.+?)\\*\\*"), "<strong>$1</strong>")
        .replace(Regex("\\*(.+?)\\*"), "<em>$1</em>")
        .replace(Regex("`(.+?)`"), "<code>$1</code>")
        .replace("\n", "<br>")
    return RoomMessageEventContentWithoutRelation(md, html.takeIf { it != escaped })
}

internal fun RoomMessageEventContentWithoutRelation.toJson(): JsonObject = buildJsonObject {
    put("msgtype", "m.text")
    put("body", body)
    html?.let {
        put("format", "org.matrix.custom.html")
        put("formatted_body", it)
    }
}
