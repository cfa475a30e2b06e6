package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.crypto.UnverifiedSendGuard
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.room.TimelineEventDescriber
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Excerpt: this file shows part 3 of 8 of the TimelinePresenter class. It covers
 * sticker sending, holding sends until unverified sessions are checked, explaining
 * and retrying undecryptable events, and the reply, edit and delete actions.
 * Members used here but declared in other parts:
 *
 * fun askForJumpToNewest()
 * fun onToggleReaction(target: EventRef, key: String)
 * private fun eventOf(target: EventRef): TimelineEvent?
 * fun Result<*>.reportFailure()
 */
public class TimelinePresenter(
    private val scope: CoroutineScope,
) {
    internal var timeline: RoomTimeline? = null

    internal val states = MutableStateFlow(TimelineUiState())

    /** Observable screen state. */
    public val state: StateFlow<TimelineUiState> = states

    public fun onStickerPicked(
        sticker: Sticker,
    ) {
        // Picking a sticker with no purpose set does nothing. The purpose is cleared before
        // acting, so a repeated pick cannot send twice.
        val purpose = states.value.stickerPurpose ?: return
        states.update { it.copy(stickerPurpose = null) }
        if (purpose is StickerPurpose.React) {
            // For a reaction, the sticker's label is the reaction key.
            onToggleReaction(purpose.target, sticker.label)
            return
        }
        // Only a Reply purpose carries a target; any other purpose sends without a reply
        // reference.
        val replyTo = (purpose as? StickerPurpose.Reply)?.target?.value
        // A true result means the send was stored for confirmation, so it is dispatched here only
        // when it was not held.
        if (!holdIfUnverified(HeldSend.StickerSend(sticker = sticker, inReplyToEventId = replyTo))) {
            dispatchSticker(sticker, replyTo)
        }
    }

    private fun dispatchSticker(sticker: Sticker, inReplyToEventId: String?) {
        askForJumpToNewest()
        scope.launch {
            timeline?.sendSticker(sticker, inReplyToEventId)?.reportFailure()
        }
    }

    private fun holdIfUnverified(held: HeldSend): Boolean {
        val current = states.value
        // Only one send is held at a time. While one waits, later sends are not held and go out
        // directly.
        if (current.heldSend != null) return false
        val unverified = UnverifiedSendGuard.unverifiedMembers(
            encrypted = current.room?.isEncrypted == true,
            warningEnabled = current.warnAboutUnverifiedSessions,
            memberTrust = current.memberTrust,
        )
        // When the guard reports no unverified members, nothing is held and the caller sends at
        // once.
        if (unverified.isEmpty()) return false
        states.update { it.copy(unverifiedConfirmation = unverified, heldSend = held) }
        return true
    }

    public fun onExplainUndecryptable(
        target: EventRef,
    ): Unit = states.update { it.copy(explainedTarget = target) }

    public fun onExplanationDismissed(): Unit = states.update { it.copy(explainedTarget = null) }

    public fun onRetryDecryption(): Unit {
        // Retrying needs the session id of the explained event; without it the call does nothing.
        // The explanation is closed before the retry starts.
        val sessionId = states.value.explainedContent?.sessionId ?: return
        states.update { it.copy(explainedTarget = null) }
        scope.launch { timeline?.retryDecryption(listOf(sessionId))?.reportFailure() }
    }

    public fun onRetryReplyDetails(
        target: EventRef,
    ) {
        // Only remote events have a server event id; other references are ignored.
        val eventId = (target as? EventRef.Remote)?.value ?: return
        scope.launch { timeline?.retryReplyDetails(eventId)?.reportFailure() }
    }

    public fun onReply(
        target: EventRef,
    ): Unit {
        val event = eventOf(target) ?: return
        states.update {
            it.copy(
                composer = it.composer.replyingTo(
                    target = target,
                    sender = event.senderName,
                    preview = TimelineEventDescriber.describe(event.content),
                ),
            )
        }
    }

    public fun onEdit(
        target: EventRef,
    ): Unit {
        val content = eventOf(target)?.content ?: return
        // Only text, notice and emote bodies can be edited; for other content the composer is left
        // unchanged.
        val body = when (content) {
            is MessageContent.Text -> content.body
            is MessageContent.Notice -> content.body
            is MessageContent.Emote -> content.body
            else -> return
        }
        states.update { it.copy(composer = it.composer.editing(target, body)) }
    }

    public fun onComposerCancelled(): Unit = states.update { it.copy(composer = it.composer.cancelled()) }

    public fun onDeleteRequested(
        target: EventRef,
    ): Unit = states.update { it.copy(pendingDeletion = target) }

    public fun onDeleteDismissed(): Unit = states.update { it.copy(pendingDeletion = null) }

    public fun onDeleteConfirmed(): Unit {
        // The pending deletion is cleared before the redaction starts, so a repeated confirm does
        // nothing.
        val target = states.value.pendingDeletion ?: return
        states.update { it.copy(pendingDeletion = null) }
        scope.launch { timeline?.redact(target, null)?.reportFailure() }
    }

    public fun onRetrySend(
        target: EventRef,
    ): Unit {
        val event = eventOf(target) ?: return
        scope.launch { timeline?.retry(event)?.reportFailure() }
    }
}
