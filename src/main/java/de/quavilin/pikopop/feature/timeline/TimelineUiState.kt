package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomAutoSave
import de.quavilin.pikopop.core.matrix.crypto.UndecryptableExplanation
import de.quavilin.pikopop.core.matrix.crypto.UnverifiedSendGuard
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.GeoPoint
import de.quavilin.pikopop.core.matrix.model.LiveLocationShare
import de.quavilin.pikopop.core.matrix.model.MemberTrust
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PaginationState
import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineItem
import de.quavilin.pikopop.core.matrix.model.UndecryptableAdvice
import de.quavilin.pikopop.core.matrix.model.UploadJob
import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import de.quavilin.pikopop.core.matrix.outbox.OutboxRules
import de.quavilin.pikopop.core.matrix.presence.DirectPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceHint
import de.quavilin.pikopop.core.media.VideoPlaybackState
import de.quavilin.pikopop.core.media.VoicePlaybackState
import de.quavilin.pikopop.feature.composer.ComposerMode
import de.quavilin.pikopop.feature.composer.ComposerState

/**
 * Only the constructor properties take part in equals and copy; everything in the body is derived
 * and, apart from visibleItems, recomputed on each read.
 */
data class TimelineUiState(
    val roomId: String,
    val room: RoomSummary? = null,
    val items: List<TimelineItem> = emptyList(),
    /** Has this room's timeline loaded at all? */
    val loaded: Boolean = false,
    val pagination: PaginationState = PaginationState.Idle,
    val typingMembers: List<String> = emptyList(),
    /** The uploads still running. */
    val uploads: List<UploadJob> = emptyList(),
    val composer: ComposerState = ComposerState(),
    /** Are we following the newest messages? `true` = stick to the bottom as new ones arrive. */
    val followNewest: Boolean = true,
    /** Bumped to scroll the list back to the newest message. */
    val jumpToNewest: Long = 0,
    /** The message the user asked to delete, awaiting an explicit confirmation. */
    val pendingDeletion: EventRef? = null,
    /** The message whose undecryptable content is being explained, if anyone is looking. */
    val explaining: EventRef? = null,
    /** The trust state of each member of this room. */
    val memberTrust: Map<String, MemberTrust> = emptyMap(),
    /** Show the "unverified devices" warning. */
    val warnAboutUnverifiedSessions: Boolean = false,
    /** Input for the unverified-send warning; null while the warning is not shown. */
    val pendingUnverifiedSend: List<String>? = null,
    /** A send that is being held back. */
    val heldSend: HeldSend? = null,
    /** Is the emoji/sticker picker open, and for which purpose? `null` = closed. */
    val stickerPurpose: StickerPurpose? = null,
    /** Can the sticker picker be used at all? */
    val stickersAvailable: Boolean = false,
    /** The last action that failed, to be shown to the user. */
    val actionError: String? = null,
    /** A note about an action that finished without error. Distinct from [actionError]. */
    val actionNote: String? = null,
    /** A saved file the user can hand on. */
    val savedFileOffer: SavedFileOffer? = null,
    /** A save waiting for confirmation. Null = no question pending. */
    val mediaSaveRequest: MediaSaveRequest? = null,
    /** Why the room could not be opened; shown as the placeholder. */
    val openFailure: String? = null,
    /** Where notifications for this chat stand. Null until known. */
    val notification: RoomNotificationUiState? = null,
    /** The room info / member list. Null while closed. */
    val details: RoomDetailsUiState? = null,
    /** The media gallery of this chat. Null while it is closed. */
    val gallery: MediaGalleryUiState? = null,
    /** The user's own sends that have not arrived. */
    val pending: List<PendingSend> = emptyList(),
    /** The picture(s) about to be sent. Empty while none is waiting. */
    val stagedImages: List<StagedImage> = emptyList(),
    /** The video waiting in the caption sheet. */
    val stagedVideo: StagedVideo? = null,
    /** Videos staged from the gallery. */
    val galleryVideos: List<StagedVideo> = emptyList(),
    /** The file waiting in the caption sheet. */
    val stagedFile: StagedFile? = null,
    /** The location card waiting in the caption sheet. */
    val locationShare: LocationShare? = null,
    /** The live-location card waiting in the sheet. */
    val liveLocationStart: LiveLocationStart? = null,
    /** May a live share start here at all? `null` = not known yet, which counts as allowed. */
    val liveLocationAllowed: Boolean? = null,
    /** A live-location share is running. */
    val sharingLiveLocation: Boolean = false,
    /** The live-location shares in this room, keyed by event id. */
    val liveShares: Map<String, LiveLocationShare> = emptyMap(),
    /** The logged-in user's id. Null until known. */
    val ownUserId: String? = null,
    /** Where we last reported ourselves standing. Null when never. */
    val ownPosition: GeoPoint? = null,
    /** The poll under creation, if its sheet is open. */
    val pollDraft: PollDraft? = null,
    /** Wanted poll votes, keyed by poll. */
    val pollVotesWanted: Map<String, List<String>> = emptyMap(),
    /** The poll the user asked to end, awaiting confirmation. */
    val pendingPollEnd: EventRef? = null,
    /** The "compress images" switch in the caption sheet. */
    val compressImages: Boolean = true,
    /** The room's auto-save setting. Null while unknown. */
    val roomAutoSave: RoomAutoSave? = null,
    /** Media the user has revealed. */
    val revealedMedia: Set<String> = emptySet(),
    /** The video that opened fullscreen. Null = no player. */
    val video: VideoPlaybackState? = null,
    /** The quality videos are sent in. */
    val videoQuality: VideoQuality = VideoQuality.Default,
    /** Videos being converted in the background. */
    val compressions: List<VideoCompressionJob> = emptyList(),
    /** The server's upload limit, when it publishes one. */
    val maxUploadBytes: Long? = null,
    /** The voice message playback state. */
    val voicePlayback: VoicePlaybackState = VoicePlaybackState(),
    /** Everyone's last known presence. */
    val presences: Map<String, UserPresence> = emptyMap(),
    /** Hide unknown events from the timeline. Defaults to hiding. */
    val hideUnknownEvents: Boolean = true,
    /** Formatted text, keyed by [RichBodies.htmlOf] of a message's content. */
    val richBodies: Map<String, RichText> = emptyMap(),
) {
    /** The title to show. Until the list has the room, "Chat". */
    val title: String get() = room?.displayName ?: "Chat"

    /** The formatted rendering of this message, if there is one. */
    fun richBodyFor(content: MessageContent): RichText? = RichBodies.htmlOf(content)?.let(richBodies::get)

    /** How the other person of this chat stands — for the header line and its status dot. */
    val presenceHint: PresenceHint? get() = room?.let { DirectPresence.hintFor(it, presences) }

    /** What the veil has to see: this state's own reveals. */
    val mediaVeil: MediaVeil get() = MediaVeil(revealedMedia)

    /** May this chat carry live-location shares? Unknown counts as yes — see [liveLocationAllowed]. */
    val offersLiveLocation: Boolean get() = liveLocationAllowed != false

    /** The live share this event belongs to, if there is one: looked up by the event's ref first,
     *  else matched on the sender plus start time. */
    fun liveShareFor(event: TimelineEvent): LiveLocationShare? {
        // Anything but live-location content gets null, even when its id happens to be a key in
        // the map.
        val location = (event.content as? MessageContent.LiveLocation) ?: return null
        // A direct hit on this event's id wins; the scan below only runs when the id is not a key
        // of the map.
        liveShares[event.ref.value]?.let { return it }
        return liveShares.values.firstOrNull {
            // If several shares match sender and start time, the first in the map's iteration
            // order is taken.
            it.userId == event.senderId && it.startedAtMillis == location.startedAtMillis
        }
    }

    /** Whether the room is end-to-end encrypted, as a label. Null until the room is known. */
    val encryptionLabel: String? get() = room?.let { if (it.isEncrypted) "verschlüsselt" else "unverschlüsselt" }

    /** Where the favourite flag stands: the wanted value from the details, else the room's. */
    val roomFavourite: Boolean? get() = (details as? RoomDetailsUiState.Ready)?.favouriteWanted ?: room?.isFavourite

    /** What the header says, as one description. */
    val roomDetailsDescription: String
        get() = (listOfNotNull(title, encryptionLabel, memberTrustLabel) + "Rauminfo anzeigen")
            .joinToString(", ")

    /** The user's own undelivered sends in this room, classified for the bubbles. */
    val pendingItems: List<PendingItem>
        get() = OutboxRules.forRoom(pending, roomId).map { PendingItem(it, OutboxRules.kindOf(it)) }

    // Only message items are kept; lookups by ref, such as the explained content, search this list
    // alone.
    val messages: List<TimelineItem.Message> get() = items.filterIsInstance<TimelineItem.Message>()

    /** Has the start of the room's history been reached? Drives the header of the list. */
    val historyStartReached: Boolean get() = pagination is PaginationState.EndReached

    // Only an active load counts; a failed page is reported through paginationError instead.
    val isPaginating: Boolean get() = pagination is PaginationState.LoadingMore

    /** The items to show: unknown events hidden when [hideUnknownEvents] is set, and deleted
     *  messages collapsed. */
    val visibleItems: List<TimelineItem> by lazy {
        // The lazy value is computed at most once per instance and is not part of equals or
        // hashCode, since it is declared in the body; every copy() computes it again from its own
        // items. Unknown events are removed first, so the collapsing step only ever sees items
        // that may be shown.
        DeletedMessages.collapsed(if (hideUnknownEvents) UnknownEvents.hiddenFrom(items) else items)
    }

    /** Nothing visible, yet more history may exist to fetch: neither the start is reached, nor
     *  is a page loading or failed. */
    val needsHistoryFill: Boolean
        get() = loaded && visibleItems.isEmpty() && !historyStartReached && !isPaginating && paginationError == null

    /** The last pagination failure, for a retry hint at the top of the list. */
    val paginationError: String? get() = (pagination as? PaginationState.Failed)?.reason

    /** A placeholder that names the room instead of a generic prompt. */
    val composerHint: String
        get() {
            // Falls back to the generic hint while the room summary is not yet known.
            val name = room?.displayName
            return if (name != null) "Nachricht an $name" else "Nachricht"
        }

    /** What the typing row says. Null means it says nothing. */
    val typingLabel: String?
        get() = when (typingMembers.size) {
            0    -> null
            // single() cannot throw here, because the list has exactly one entry.
            1    -> "${typingMembers.single()} tippt"
            // With four typing members A, B, C and D, the last branch reads "A und 3 weitere
            // tippen": the first name plus the count of the rest.
            2    -> "${typingMembers[0]} und ${typingMembers[1]} tippen"
            else -> "${typingMembers[0]} und ${typingMembers.size - 1} weitere tippen"
        }

    /** The members whose identity has changed, alphabetically. */
    private val violatingMembers: List<String>
        get() = memberTrust.filterValues { it == MemberTrust.VerificationViolation || it == MemberTrust.PinViolation }
            .keys.sorted()

    /** The members that are not verified, alphabetically. */
    private val unverifiedMembers: List<String>
        get() = memberTrust.filterValues { it != MemberTrust.Verified }.keys.sorted()

    /** The member to verify next: the first one whose identity changed, else the first
     *  unverified one. */
    val memberToVerify: String? get() = violatingMembers.firstOrNull() ?: unverifiedMembers.firstOrNull()

    /** A compact account of the members' trust. Null when there is nothing to say. */
    val memberTrustLabel: String?
        get() {
            val room = room ?: return null
            // With an unencrypted room or no trust data there is no label, so the header
            // description simply leaves it out.
            if (!room.isEncrypted || memberTrust.isEmpty()) return null
            // A changed identity outranks any count of unverified members, and only the
            // alphabetically first such member is named.
            violatingMembers.firstOrNull()?.let { return "${it.localPart()}: Identität hat sich geändert" }
            // Members with a changed identity are not Verified either, so they would count here;
            // the return above keeps them from reaching this point.
            return when (val unverified = unverifiedMembers.size) {
                // Zero unverified means every entry is Verified; the map cannot be empty here
                // because of the check above.
                0    -> "Alle Teilnehmenden sind verifiziert"
                // With three members of which two are unverified, this reads "2 Teilnehmende sind
                // nicht verifiziert".
                1    -> "${unverifiedMembers.single().localPart()} ist nicht verifiziert"
                else -> "$unverified Teilnehmende sind nicht verifiziert"
            }
        }

    /** The content whose "Warum?" is open, looked up in the current items. */
    val explainedContent: MessageContent.Undecryptable?
        get() = explaining?.let { ref -> messages.find { it.event.ref == ref } }?.event?.content
            // Null when the ref is no longer among the current messages, or when that message is
            // no longer undecryptable; the overlay then has nothing to explain.
            as? MessageContent.Undecryptable

    /** The explanation to render, if an overlay is open. */
    val explanation: UndecryptableAdvice? get() = explainedContent?.let { UndecryptableExplanation.of(it.cause) }

    /** What the user can still do about the open message. Empty = nothing. */
    val decryptionActions: List<DecryptionAction> get() = explainedContent?.let(UndecryptableActions::forContent).orEmpty()

    /** The warning text to show, if the dialog is open. */
    val unverifiedSendMessage: String? get() = pendingUnverifiedSend?.let(UnverifiedSendGuard::message)

    /** Is the picker open at all — in any mode. */
    val stickerPickerOpen: Boolean get() = stickerPurpose != null

    /** Is anything waiting in the caption sheet? */
    val stagedMediaOpen: Boolean get() = stagedImages.isNotEmpty() || galleryVideos.isNotEmpty()

    /** May a send go out now? Holds back while any picture is still being compressed, or is
     *  waiting for compression when it is wanted or required. */
    val stagedSendReady: Boolean
        get() = stagedImages.none {
            // One picture that blocks is enough to make the whole send not ready; with no staged
            // pictures at all, none() is true and the send is ready.
            when (it.compression) {
                CompressionState.Running -> true
                // A waiting picture holds the send back only if compression is switched on or
                // required. With the switch off and no requirement, a waiting picture lets the
                // send go out uncompressed.
                CompressionState.Waiting -> compressImages || it.mustCompress
                is CompressionState.Kept,
                is CompressionState.Failed -> it.mustCompress
                is CompressionState.Ready -> false
            }
        }

    /** Does the composer carry the sticker action? Only while stickers are available and no
     *  message is being edited. */
    val stickerActionAvailable: Boolean get() = stickersAvailable && composer.mode !is ComposerMode.Edit
    /** What the empty list says. Null once there is something to show. */
    val placeholder: TimelinePlaceholder?
        get() = when {
            // A failure to open wins over every other state, even when the timeline has loaded.
            openFailure != null           -> TimelinePlaceholder.Failed(openFailure)
            // Until the first load, the loading placeholder shows even if pending sends exist.
            !loaded                       -> TimelinePlaceholder.Loading
            // The empty-room text needs all three to be empty: no visible items, no own pending
            // sends in this room and no staged pictures. Staged videos and files do not hide it.
            visibleItems.isEmpty()        &&
            pendingItems.isEmpty()        &&
            stagedImages.isEmpty()        -> TimelinePlaceholder.NoMessages
            else                          -> null
        }
}

/**
 * Compile-time constants are inlined where they are used, so changed values reach callers only
 * after they recompile.
 */
const val TITLE_UNKNOWN = "Chat"

const val ENCRYPTED_LABEL = "verschlüsselt"

const val UNENCRYPTED_LABEL = "unverschlüsselt"

/** Das Rufnamensstück einer Benutzer-Kennung — ohne `@` und ohne `:server`. */
internal fun String.localPart(): String =
    removePrefix("@").substringBefore(':').ifBlank { this }
