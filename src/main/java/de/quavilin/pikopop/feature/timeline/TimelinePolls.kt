package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The poll branch of the timeline presenter: composing a poll, answering one on screen and
 * ending one.
 *
 * A vote is shown at once through [TimelineUiState.pollVotesWanted]; when the room's snapshot
 * agrees with what we wanted, the optimism is dropped ([settle]). Ending asks first:
 * [endRequested] asks, [endConfirmed] performs.
 */
internal class TimelinePolls(
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
    private val timeline: () -> RoomTimeline?,
    private val onSent: () -> Unit,
) {
    /** Opens the composer sheet with an empty draft. */
    fun requested() {
        states.update { it.copy(pollDraft = PollDraft()) }
    }

    /** Replaces the draft while the composer is open. */
    fun draftChanged(draft: PollDraft) = states.update {
        if (it.pollDraft != null) it.copy(pollDraft = draft) else it
    }

    fun dismissed() = states.update { it.copy(pollDraft = null) }

    /** Sends the drafted poll and closes the composer; a failure surfaces as the error. */
    fun send() {
        val poll = states.value.pollDraft?.toNewPoll() ?: return
        // Without a timeline the draft stays open and nothing is sent.
        val live = timeline() ?: return
        // The composer closes before the send finishes, so a failure shows only as the error and
        // the draft is not restored.
        states.update { it.copy(pollDraft = null) }
        onSent()
        scope.launch { reportFailure(live.createPoll(poll)) }
    }

    /** Applies a tap on [answerId] to the poll in [target] and sends the resulting selection. */
    fun vote(target: EventRef, answerId: String) {
        // Only events the server knows can take a response, which is why the same check below
        // passes true for the remote flag.
        val remote = target as? EventRef.Remote ?: return
        val event = eventOf(target) ?: return
        val poll = (event.content as? MessageContent.Poll) ?: return
        val live = timeline() ?: return
        // Only polls that still take votes.
        if (!PollItem.of(poll, null, event.isOwn, true).canVote) return

        // Successive taps build on the selection still waiting for the room, falling back to the
        // answers the snapshot already records as our own.
        val current = states.value.pollVotesWanted[remote.value] ?: poll.ownAnswerIds
        // A null selection means there is nothing to send, so the state is left untouched.
        val wanted = PollItem.selectionAfterTap(current, answerId, poll.maxSelections) ?: return
        states.update { it.copy(pollVotesWanted = it.pollVotesWanted + (remote.value to wanted)) }

        scope.launch {
            live.sendPollResponse(remote.value, wanted).onFailure { error ->
                states.update {
                    // Dropping the wanted entry makes the screen fall back to the room's own
                    // answers.
                    it.copy(pollVotesWanted = it.pollVotesWanted - remote.value, actionError = error.message ?: POLL_ACTION_FAILED)
                }
            }
        }
    }

    /** Opens the ask for ending the poll in [target], when it may be ended. */
    fun endRequested(target: EventRef) {
        val event = eventOf(target) ?: return
        val poll = (event.content as? MessageContent.Poll) ?: return
        if (!PollItem.of(poll, null, event.isOwn, target is EventRef.Remote).canEnd) return
        states.update { it.copy(pendingPollEnd = target) }
    }

    /** Ends the poll the ask referred to, when there still is one and a timeline to send it. */
    fun endConfirmed() {
        val target = states.value.pendingPollEnd ?: return
        // The ask closes first, so a poll that vanished or a missing timeline ends it silently.
        states.update { it.copy(pendingPollEnd = null) }
        val poll = (eventOf(target)?.content as? MessageContent.Poll) ?: return
        val live = timeline() ?: return
        scope.launch { reportFailure(live.endPoll(target.value, PollTexts.endedFallback(poll.question))) }
    }

    /** Shuts the ask without ending anything. */
    fun endDismissed() = states.update { it.copy(pendingPollEnd = null) }

    /**
     * Drops the optimism [TimelineUiState.pollVotesWanted] holds for polls the room now settles: a
     * wanted set the snapshot matches, one for a poll that ended, or one for a poll no longer among
     * [items].
     */
    fun settle(items: List<TimelineItem>) {
        val wanted = states.value.pollVotesWanted
        if (wanted.isEmpty()) return
        val snapshot = items
            .mapNotNull { it as? TimelineItem.Message }
            .mapNotNull { item -> (item.event.content as? MessageContent.Poll)?.let { item.event.ref.value to it } }
            .toMap()
        val settled = wanted.filter { (key, chosen) ->
            val poll = snapshot[key] ?: return@filter true
            // Compared as sets so answer order is ignored: wanted [b, a] settles against own [a,
            // b].
            poll.ended || poll.ownAnswerIds.toSet() == chosen.toSet()
        }
        if (settled.isNotEmpty()) {
            // Removing keys from the latest map keeps entries added since the read, unless they
            // share a key.
            states.update { it.copy(pollVotesWanted = it.pollVotesWanted - settled.keys) }
        }
    }

    /**
     * Only events among the loaded messages are found; anything else makes the poll actions do
     * nothing.
     */
    private fun eventOf(target: EventRef): TimelineEvent? =
        states.value.messages.firstOrNull { it.event.ref == target }?.event

    private fun reportFailure(result: Result<*>) {
        result.onFailure { error -> states.update { it.copy(actionError = error.message ?: POLL_ACTION_FAILED) } }
    }
}

/** What a failed poll action shows when the homeserver gave no reason. */
private const val POLL_ACTION_FAILED = "Das hat nicht funktioniert"
