// Stand-in for the records, enums and errors of the native Matrix SDK's Kotlin binding
// (org.matrix.rustcomponents.sdk): only those that the app's SDK adapter (core/matrix/rust) uses,
// in the shapes its calls and `when` branches take. The values are built by the stand-in's
// in-memory homeserver (Homeserver.kt).
package org.matrix.rustcomponents.sdk

import java.time.Duration

typealias IdentityState = uniffi.matrix_sdk_crypto.IdentityState

// -- Sign-in and session ------------------------------------------------------------------------

data class Session(
    val accessToken: String,
    val refreshToken: String?,
    val userId: String,
    val deviceId: String,
    val homeserverUrl: String,
    val oauthData: String?,
    val slidingSyncVersion: SlidingSyncVersion,
)

enum class SlidingSyncVersion { NONE, NATIVE }

enum class SlidingSyncVersionBuilder { NONE, NATIVE, DISCOVER_NATIVE }

/**
 * Only WARN is declared in this stub, while the binding's LogLevel also has ERROR, INFO, DEBUG and
 * TRACE, so building a configuration with any other level will not compile against it.
 */
enum class LogLevel { WARN }

data class TracingConfiguration(
    val logLevel: LogLevel,
    val extraTargets: List<String>,
    val silencedTargets: List<String>,
    val writeToStdoutOrSystem: Boolean,
    val writeToFiles: String?,
    val sentryConfig: String?,
)

data class OAuthConfiguration(
    val clientName: String?,
    val redirectUri: String,
    val clientUri: String?,
    val logoUri: String?,
    val tosUri: String?,
    val policyUri: String?,
    val staticRegistrations: Map<String, String>,
)

sealed class AccountManagementAction {
    data object DevicesList : AccountManagementAction()
    data class DeviceDelete(val deviceId: String) : AccountManagementAction()
}

sealed class ErrorKind {
    data object Forbidden : ErrorKind()
    data object Unauthorized : ErrorKind()
    data object UnknownToken : ErrorKind()
    data object NotFound : ErrorKind()
    data object TooLarge : ErrorKind()
    data object ConnectionFailed : ErrorKind()
    data object ConnectionTimeout : ErrorKind()
    data class LimitExceeded(val retryAfterMs: ULong?) : ErrorKind()
}

sealed class ClientException(message: String) : Exception(message) {
    class Generic(val msg: String, val details: String?) : ClientException(msg)
    class MatrixApi(val kind: ErrorKind, val code: String, val msg: String, val details: String?) :
        ClientException("$code: $msg")
}

sealed class ClientBuildException(message: String) : Exception(message) {
    class InvalidServerName(message: String) : ClientBuildException(message)
}

// -- Profiles, push, presence -------------------------------------------------------------------

data class UserProfile(val userId: String, val displayName: String?, val avatarUrl: String?)

data class SearchUsersResults(val results: List<UserProfile>, val limited: Boolean)

enum class PresenceState { ONLINE, OFFLINE, UNAVAILABLE }

enum class PushFormat { EVENT_ID_ONLY }

data class PusherIdentifiers(val pushkey: String, val appId: String)

data class HttpPusherData(val url: String, val format: PushFormat?, val defaultPayload: String?)

sealed class PusherKind {
    data class Http(val data: HttpPusherData) : PusherKind()
}

enum class RoomNotificationMode { ALL_MESSAGES, MENTIONS_AND_KEYWORDS_ONLY, MUTE }

data class RoomNotificationSettings(val mode: RoomNotificationMode, val isDefault: Boolean)

// -- Rooms --------------------------------------------------------------------------------------

enum class Membership { INVITED, JOINED, LEFT, KNOCKED, BANNED }

sealed class MembershipState {
    data object Ban : MembershipState()
    data object Invite : MembershipState()
    data object Join : MembershipState()
    data object Knock : MembershipState()
    data object Leave : MembershipState()
}

data class RoomMember(
    val userId: String,
    val displayName: String?,
    val avatarUrl: String?,
    val membership: MembershipState,
)

data class RoomHero(val userId: String, val displayName: String?, val avatarUrl: String?)

data class RoomInfo(
    val id: String,
    val displayName: String?,
    val rawName: String?,
    val topic: String?,
    val avatarUrl: String?,
    val encryptionState: uniffi.matrix_sdk_base.EncryptionState,
    val isDirect: Boolean,
    val isSpace: Boolean,
    val membership: Membership,
    val inviter: RoomMember?,
    val heroes: List<RoomHero>,
    val activeMembersCount: ULong,
    val joinedMembersCount: ULong,
    val canonicalAlias: String?,
    val alternativeAliases: List<String>,
    val isFavourite: Boolean,
    val numUnreadMessages: ULong,
    val numUnreadNotifications: ULong,
    val cachedUserDefinedNotificationMode: RoomNotificationMode?,
)

sealed class RoomVisibility {
    /**
     * Only Private exists in this stub, while the binding's RoomVisibility also has Public and
     * Custom variants.
     */
    data object Private : RoomVisibility()
}

enum class RoomPreset { PRIVATE_CHAT, TRUSTED_PRIVATE_CHAT }

data class CreateRoomParameters(
    val name: String?,
    val topic: String? = null,
    val isEncrypted: Boolean,
    val isDirect: Boolean = false,
    val visibility: RoomVisibility,
    val preset: RoomPreset,
    val invite: List<String>? = null,
    val avatar: String? = null,
)

data class SpaceRoom(val roomId: String, val displayName: String, val avatarUrl: String?)

data class SpaceFilter(val spaceRoom: SpaceRoom, val level: UByte, val descendants: List<String>)

sealed class LatestEventValue {
    data object None : LatestEventValue()
    data class Remote(
        val timestamp: ULong,
        val sender: String,
        val isOwn: Boolean,
        val profile: ProfileDetails,
        val content: TimelineItemContent,
    ) : LatestEventValue()
    data class Local(
        val timestamp: ULong,
        val sender: String,
        val profile: ProfileDetails,
        val content: TimelineItemContent,
    ) : LatestEventValue()
    data class RemoteInvite(val timestamp: ULong, val inviter: String?) : LatestEventValue()
}

sealed class RoomListLoadingState {
    data class Loaded(val maximumNumberOfRooms: UInt?) : RoomListLoadingState()
    data object NotLoaded : RoomListLoadingState()
}

sealed class RoomListEntriesDynamicFilterKind {
    data object NonLeft : RoomListEntriesDynamicFilterKind()
}

sealed class RoomListEntriesUpdate {
    data class Append(val values: List<Room>) : RoomListEntriesUpdate()
    data object Clear : RoomListEntriesUpdate()
    data class PushFront(val value: Room) : RoomListEntriesUpdate()
    data class PushBack(val value: Room) : RoomListEntriesUpdate()
    data object PopFront : RoomListEntriesUpdate()
    data object PopBack : RoomListEntriesUpdate()
    data class Insert(val index: UInt, val value: Room) : RoomListEntriesUpdate()
    data class Set(val index: UInt, val value: Room) : RoomListEntriesUpdate()
    data class Remove(val index: UInt) : RoomListEntriesUpdate()
    data class Truncate(val length: UInt) : RoomListEntriesUpdate()
    data class Reset(val values: List<Room>) : RoomListEntriesUpdate()
}

enum class SyncServiceState { IDLE, RUNNING, TERMINATED, ERROR, OFFLINE }

// -- Timeline -----------------------------------------------------------------------------------

sealed class EventOrTransactionId {
    data class EventId(val eventId: String) : EventOrTransactionId()
    data class TransactionId(val transactionId: String) : EventOrTransactionId()
}

sealed class EventSendState {
    data object NotSentYet : EventSendState()
    data class SendingFailed(val error: String, val isRecoverable: Boolean) : EventSendState()
    data class Sent(val eventId: String) : EventSendState()
}

sealed class ProfileDetails {
    data class Ready(val displayName: String?, val avatarUrl: String?) : ProfileDetails()
}

data class ReactionSenderData(val senderId: String, val timestamp: ULong)

data class Reaction(val key: String, val senders: List<ReactionSenderData>)

data class Receipt(val timestamp: ULong?)

data class EventTimelineItem(
    val isRemote: Boolean,
    val eventOrTransactionId: EventOrTransactionId,
    val sender: String,
    val senderProfile: ProfileDetails,
    val isOwn: Boolean,
    val isEditable: Boolean,
    val content: TimelineItemContent,
    val reactions: List<Reaction>,
    val eventTypeRaw: String?,
    val timestamp: ULong,
    val localSendState: EventSendState?,
    val readReceipts: Map<String, Receipt>,
    val canBeRepliedTo: Boolean,
) {
    fun destroy() = Unit
}

sealed class VirtualTimelineItem {
    data object ReadMarker : VirtualTimelineItem()
}

/** One entry of a timeline: an event or a virtual item (read marker). */
class TimelineItem internal constructor(
    private val event: EventTimelineItem?,
    private val virtual: VirtualTimelineItem?,
) {
    fun asEvent(): EventTimelineItem? = event

    fun asVirtual(): VirtualTimelineItem? = virtual

    /**
     * In this stub destroy does nothing, while the binding's generated destroy frees the native
     * object, which cannot be used afterwards; a call on a destroyed item still works here.
     */
    fun destroy() = Unit
}

sealed class TimelineDiff {
    data class Append(val values: List<TimelineItem>) : TimelineDiff()
    data object Clear : TimelineDiff()
    data class PushFront(val value: TimelineItem) : TimelineDiff()
    data class PushBack(val value: TimelineItem) : TimelineDiff()
    data object PopFront : TimelineDiff()
    data object PopBack : TimelineDiff()
    data class Insert(val index: Int, val value: TimelineItem) : TimelineDiff()
    data class Set(val index: Int, val value: TimelineItem) : TimelineDiff()
    data class Remove(val index: Int) : TimelineDiff()
    data class Truncate(val length: Int) : TimelineDiff()
    data class Reset(val values: List<TimelineItem>) : TimelineDiff()
}

sealed class TimelineItemContent {
    data class MsgLike(val content: MsgLikeContent) : TimelineItemContent()
    data class RoomMembership(val userId: String, val change: String?) : TimelineItemContent()
    data class ProfileChange(val displayName: String?, val avatarUrl: String?) : TimelineItemContent()
    data class State(val stateKey: String, val eventType: String) : TimelineItemContent()
    data object CallInvite : TimelineItemContent()
    data object RtcNotification : TimelineItemContent()
    data class FailedToParseMessageLike(val eventType: String, val error: String) : TimelineItemContent()
    data class FailedToParseState(val eventType: String, val stateKey: String, val error: String) :
        TimelineItemContent()
}

data class MsgLikeContent(val kind: MsgLikeKind, val reactions: List<Reaction>, val inReplyTo: InReplyToDetails?)

sealed class MsgLikeKind {
    data class Message(val content: MessageContent) : MsgLikeKind()
    data class Sticker(val body: String, val info: ImageInfo, val source: MediaSource) : MsgLikeKind()
    data class Poll(
        val question: String,
        val kind: PollKind,
        val maxSelections: ULong,
        val answers: List<PollAnswer>,
        val votes: Map<String, List<String>>,
        val endTime: ULong?,
        val hasBeenEdited: Boolean,
    ) : MsgLikeKind()
    data object Redacted : MsgLikeKind()
    data class UnableToDecrypt(val msg: EncryptedMessage) : MsgLikeKind()
    data class LiveLocation(val content: LiveLocationContent) : MsgLikeKind()
    data class Other(val eventType: String) : MsgLikeKind()
}

data class MessageContent(val msgType: MessageType, val body: String, val isEdited: Boolean)

sealed class MessageType {
    data class Emote(val content: TextMessageContent) : MessageType()
    data class Image(val content: ImageMessageContent) : MessageType()
    data class Audio(val content: AudioMessageContent) : MessageType()
    data class Video(val content: VideoMessageContent) : MessageType()
    data class File(val content: FileMessageContent) : MessageType()
    data class Gallery(val content: TextMessageContent) : MessageType()
    data class Notice(val content: TextMessageContent) : MessageType()
    data class Text(val content: TextMessageContent) : MessageType()
    data class Location(val content: LocationContent) : MessageType()
    data class Other(val msgtype: String, val body: String) : MessageType()
}

sealed class MessageFormat {
    /**
     * Only Html exists in this stub, while the binding's MessageFormat also has an Unknown variant
     * that carries the format string.
     */
    data object Html : MessageFormat()
}

data class FormattedBody(val format: MessageFormat, val body: String)

data class TextMessageContent(val body: String, val formatted: FormattedBody?)

data class ImageMessageContent(val filename: String, val caption: String?, val source: MediaSource, val info: ImageInfo?)

data class VideoMessageContent(val filename: String, val caption: String?, val source: MediaSource, val info: VideoInfo?)

data class FileMessageContent(val filename: String, val caption: String?, val source: MediaSource, val info: FileInfo?)

data class UnstableAudioDetailsContent(val duration: Duration, val waveform: List<UShort>)

data class UnstableVoiceContent(val isVoice: Boolean = true)

data class AudioMessageContent(
    val filename: String,
    val caption: String?,
    val source: MediaSource,
    val info: AudioInfo?,
    val audio: UnstableAudioDetailsContent?,
    val voice: UnstableVoiceContent?,
)

enum class AssetType { SENDER, PIN }

data class LocationContent(val body: String, val geoUri: String, val description: String?, val asset: AssetType?)

data class ThumbnailInfo(val height: ULong?, val width: ULong?, val mimetype: String?, val size: ULong?, val blurhash: String?)

data class ImageInfo(
    val height: ULong?,
    val width: ULong?,
    val mimetype: String?,
    val size: ULong?,
    val thumbnailInfo: ThumbnailInfo?,
    val thumbnailSource: MediaSource?,
    val blurhash: String?,
    val isAnimated: Boolean?,
    val caption: String?,
)

data class VideoInfo(
    val duration: Duration?,
    val height: ULong?,
    val width: ULong?,
    val mimetype: String?,
    val size: ULong?,
    val thumbnailInfo: ThumbnailInfo?,
    val thumbnailSource: MediaSource?,
    val blurhash: String?,
)

data class FileInfo(
    val mimetype: String?,
    val size: ULong?,
    val thumbnailInfo: ThumbnailInfo?,
    val thumbnailSource: MediaSource?,
    val caption: String?,
)

data class AudioInfo(val duration: Duration?, val size: ULong?, val mimetype: String?, val caption: String?)

sealed class UploadSource {
    data class File(val filename: String) : UploadSource()
}

data class UploadParameters(
    val source: UploadSource,
    val caption: String?,
    val formattedCaption: FormattedBody?,
    val mentions: List<String>?,
    val inReplyTo: String?,
    val threadRoot: String?,
)

enum class PollKind { DISCLOSED, UNDISCLOSED }

data class PollAnswer(val id: String, val text: String)

data class BeaconLocation(val geoUri: String, val ts: ULong, val description: String?)

data class LiveLocationContent(
    val isLive: Boolean,
    val ts: ULong,
    val timeoutMs: ULong,
    val description: String?,
    val locations: List<BeaconLocation>,
)

sealed class EncryptedMessage {
    data class MegolmV1AesSha2(val sessionId: String, val cause: uniffi.matrix_sdk_crypto.UtdCause) : EncryptedMessage()
    data class OlmV1Curve25519AesSha2(val senderKey: String) : EncryptedMessage()
    data object Unknown : EncryptedMessage()
}

sealed class EmbeddedEventDetails {
    data object Unavailable : EmbeddedEventDetails()
    data object Pending : EmbeddedEventDetails()
    data class Ready(val content: TimelineItemContent, val sender: String, val senderProfile: ProfileDetails) :
        EmbeddedEventDetails()
    data class Error(val message: String) : EmbeddedEventDetails()
}

/** The event a message replies to, with its details as the homeserver knows them. */
class InReplyToDetails internal constructor(private val eventId: String, private val event: EmbeddedEventDetails) {
    fun eventId(): String = eventId

    fun event(): EmbeddedEventDetails = event

    override fun equals(other: Any?) = other is InReplyToDetails && other.eventId == eventId && other.event == event

    override fun hashCode() = eventId.hashCode()
}

/** Content of a message as composed, before it is related to another event. */
data class RoomMessageEventContentWithoutRelation internal constructor(
    internal val body: String,
    internal val html: String?,
)

sealed class EditedContent {
    data class RoomMessage(val content: RoomMessageEventContentWithoutRelation) : EditedContent()
}

enum class ReceiptType { READ, READ_PRIVATE }

enum class RoomMessageEventMessageType { IMAGE, VIDEO }

enum class DateDividerMode { MONTHLY }

sealed class TimelineFocus {
    data class Live(val hideThreadedEvents: Boolean) : TimelineFocus()
}

sealed class TimelineFilter {
    data class OnlyMessage(val types: List<RoomMessageEventMessageType>) : TimelineFilter()
}

data class TimelineConfiguration(
    val focus: TimelineFocus,
    val filter: TimelineFilter,
    val internalIdPrefix: String?,
    val dateDividerMode: DateDividerMode,
    val readReceiptTracking: uniffi.matrix_sdk_ui.TimelineReadReceiptTracking,
    val reportUtds: Boolean,
)

// -- Live location ------------------------------------------------------------------------------

data class LocationInfo(val geoUri: String, val description: String?)

data class LastLocation(val location: LocationInfo, val ts: ULong)

data class LiveLocationShare(
    val beaconId: String,
    val userId: String,
    val startTs: ULong,
    val timeout: ULong,
    val lastLocation: LastLocation?,
)

sealed class LiveLocationShareUpdate {
    data class Append(val values: List<LiveLocationShare>) : LiveLocationShareUpdate()
    data object Clear : LiveLocationShareUpdate()
    data class PushFront(val value: LiveLocationShare) : LiveLocationShareUpdate()
    data class PushBack(val value: LiveLocationShare) : LiveLocationShareUpdate()
    data object PopFront : LiveLocationShareUpdate()
    data object PopBack : LiveLocationShareUpdate()
    data class Insert(val index: UInt, val value: LiveLocationShare) : LiveLocationShareUpdate()
    data class Set(val index: UInt, val value: LiveLocationShare) : LiveLocationShareUpdate()
    data class Remove(val index: UInt) : LiveLocationShareUpdate()
    data class Truncate(val length: UInt) : LiveLocationShareUpdate()
    data class Reset(val values: List<LiveLocationShare>) : LiveLocationShareUpdate()
}

sealed class LiveLocationException(message: String) : Exception(message) {
    class NotLive(message: String) : LiveLocationException(message)
    class NotFound(message: String) : LiveLocationException(message)
    class Redacted(message: String) : LiveLocationException(message)
    class Stripped(message: String) : LiveLocationException(message)
    class Network(message: String) : LiveLocationException(message)
    class Deserialization(message: String) : LiveLocationException(message)
    class Other(message: String) : LiveLocationException(message)
}

// -- Encryption and verification ----------------------------------------------------------------

enum class VerificationState { UNKNOWN, VERIFIED, UNVERIFIED }

enum class BackupState { UNKNOWN, CREATING, ENABLING, RESUMING, ENABLED, DOWNLOADING, DISABLING }

enum class RecoveryState { UNKNOWN, ENABLED, DISABLED, INCOMPLETE }

sealed class EnableRecoveryProgress {
    data object Starting : EnableRecoveryProgress()
    data object CreatingBackup : EnableRecoveryProgress()
    data object CreatingRecoveryKey : EnableRecoveryProgress()
    data class BackingUp(val backedUpCount: UInt, val totalCount: UInt) : EnableRecoveryProgress()
    data object RoomKeyUploadError : EnableRecoveryProgress()
    data class Done(val recoveryKey: String) : EnableRecoveryProgress()
}

sealed class RecoveryException(message: String) : Exception(message) {
    class SecretStorage(val errorMessage: String) : RecoveryException(errorMessage)
    class BackupExistsOnServer : RecoveryException("A backup already exists on the server")
    class Client(val source: ClientException) : RecoveryException(source.message.orEmpty())
    class Import(val errorMessage: String) : RecoveryException(errorMessage)
}

data class IdentityStatusChange(val userId: String, val changedTo: IdentityState)

data class SessionVerificationRequestDetails(
    val senderProfile: UserProfile,
    val flowId: String,
    val deviceId: String,
    val deviceDisplayName: String?,
)

/** One emoji of a SAS comparison. */
class SessionVerificationEmoji internal constructor(private val symbol: String, private val description: String) {
    fun symbol(): String = symbol

    fun description(): String = description

    /**
     * As with TimelineItem, destroy is empty here, while the binding frees the native emoji
     * object.
     */
    fun destroy() = Unit
}

sealed class SessionVerificationData {
    data class Emojis(val emojis: List<SessionVerificationEmoji>, val indices: List<UByte>) : SessionVerificationData()
    data class Decimals(val values: List<UShort>) : SessionVerificationData()
}

// -- Notifications ------------------------------------------------------------------------------

sealed class MessageLikeEventContent {
    data class RoomMessage(val messageType: MessageType, val inReplyToEventId: String?) : MessageLikeEventContent()
    data object Sticker : MessageLikeEventContent()
    data object RoomEncrypted : MessageLikeEventContent()
    data class Poll(val question: String) : MessageLikeEventContent()
    data object Beacon : MessageLikeEventContent()
}

sealed class StateEventContent {
    data object BeaconInfo : StateEventContent()
}

sealed class TimelineEventContent {
    data class MessageLike(val content: MessageLikeEventContent) : TimelineEventContent()
    data class State(val content: StateEventContent) : TimelineEventContent()
}

/** A raw event as the notification client hands it out. */
class TimelineEvent internal constructor(
    private val eventId: String,
    private val senderId: String,
    private val timestamp: ULong,
    private val content: TimelineEventContent,
) {
    fun eventId(): String = eventId

    fun senderId(): String = senderId

    fun timestamp(): ULong = timestamp

    fun content(): TimelineEventContent = content
}

sealed class NotificationEvent {
    data class Timeline(val event: TimelineEvent) : NotificationEvent()
    data class Invite(val sender: String) : NotificationEvent()
}

data class NotificationSenderInfo(val displayName: String?, val avatarUrl: String?)

data class NotificationRoomInfo(
    val displayName: String,
    val avatarUrl: String?,
    val canonicalAlias: String?,
    val joinedMembersCount: ULong,
    val isEncrypted: Boolean?,
    val isDirect: Boolean,
    val isDm: Boolean,
)

data class NotificationItem(
    val event: NotificationEvent,
    val senderInfo: NotificationSenderInfo,
    val roomInfo: NotificationRoomInfo,
    val isNoisy: Boolean?,
    val hasMention: Boolean?,
)

sealed class NotificationStatus {
    data class Event(val item: NotificationItem) : NotificationStatus()
    data object EventFilteredOut : NotificationStatus()
    data object EventNotFound : NotificationStatus()
    data object EventRedacted : NotificationStatus()
}

sealed class NotificationProcessSetup {
    data class SingleProcess(val syncService: SyncService) : NotificationProcessSetup()
}

// -- Listeners the app implements ---------------------------------------------------------------

interface ClientSessionDelegate {
    fun retrieveSessionFromKeychain(userId: String): Session

    fun saveSessionInKeychain(session: Session)
}

interface ClientDelegate {
    fun didReceiveAuthError(isSoftLogout: Boolean)

    fun onBackgroundTaskErrorReport(taskName: String, error: uniffi.matrix_sdk_common.BackgroundTaskFailureReason)
}

interface SyncNotificationListener {
    fun onNotification(notification: NotificationItem, roomId: String)
}

interface SyncServiceStateObserver {
    fun onUpdate(state: SyncServiceState)
}

interface RoomListEntriesListener {
    fun onUpdate(roomEntriesUpdate: List<RoomListEntriesUpdate>)
}

interface RoomListLoadingStateListener {
    fun onUpdate(state: RoomListLoadingState)
}

interface TimelineListener {
    fun onUpdate(diff: List<TimelineDiff>)
}

interface TypingNotificationsListener {
    fun call(typingUserIds: List<String>)
}

interface IdentityStatusChangeListener {
    fun call(identityStatusChange: List<IdentityStatusChange>)
}

interface VerificationStateListener {
    fun onUpdate(status: VerificationState)
}

interface BackupStateListener {
    fun onUpdate(status: BackupState)
}

interface RecoveryStateListener {
    fun onUpdate(status: RecoveryState)
}

interface EnableRecoveryProgressListener {
    fun onUpdate(progress: EnableRecoveryProgress)
}

interface ProfileListener {
    fun onUpdate(profile: UserProfile)
}

interface LiveLocationsListener {
    fun onUpdate(updates: List<LiveLocationShareUpdate>)
}

interface SendQueueRoomErrorListener {
    fun onError(roomId: String, error: ClientException)
}

interface SessionVerificationControllerDelegate {
    fun didReceiveVerificationRequest(details: SessionVerificationRequestDetails)

    fun didAcceptVerificationRequest()

    fun didStartSasVerification()

    fun didReceiveVerificationData(data: SessionVerificationData)

    fun didFail()

    fun didCancel()

    fun didFinish()
}
