/*
 * Keeps a raw timeline buffer in step with the Rust SDK and converts values between the SDK and
 * the app's model. Each SDK item that arrives in a diff goes through consume, which maps it with a
 * TimelineEventMapper and then destroys the native item, so no SDK handle outlives its conversion.
 * apply changes the list in place, and index-based diffs refer to the buffer as the previous diff
 * left it, so diffs must be applied in the order they are delivered. Small helpers map poll kinds,
 * event references and upload failure texts.
 */
@file:JvmName("RustRoomTimelineKt")

package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.PollKind
import de.quavilin.pikopop.core.matrix.room.EntryUpdates

import java.util.concurrent.atomic.AtomicLong

import org.matrix.rustcomponents.sdk.EventOrTransactionId
import org.matrix.rustcomponents.sdk.PollKind as SdkPollKind
import org.matrix.rustcomponents.sdk.RoomMessageEventContentWithoutRelation
import org.matrix.rustcomponents.sdk.TimelineDiff
import org.matrix.rustcomponents.sdk.TimelineItem
import org.matrix.rustcomponents.sdk.VirtualTimelineItem
import org.matrix.rustcomponents.sdk.messageEventContentFromMarkdown

private const val UPLOAD_FAILED = "Der Upload ist fehlgeschlagen"

/** Der Fehlergrund aus dem Ergebnis, sonst der allgemeine Upload-Fehlertext. */
internal fun Result<*>.failureReason(): String = exceptionOrNull()?.message ?: UPLOAD_FAILED

/** Nachrichteninhalt aus Markdown. */
internal fun textContent(body: String): RoomMessageEventContentWithoutRelation =
    messageEventContentFromMarkdown(body)

/**
 * Exhaustive when: adding a value to PollKind makes this expression fail to compile until it is
 * mapped.
 */
internal fun PollKind.toSdk(): SdkPollKind = when (this) {
    PollKind.Disclosed -> SdkPollKind.DISCLOSED
    PollKind.Undisclosed -> SdkPollKind.UNDISCLOSED
}

/**
 * The same string value is passed on: Remote becomes an event id and Local becomes a transaction
 * id.
 */
internal fun EventRef.toSdk(): EventOrTransactionId = when (this) {
    is EventRef.Remote -> EventOrTransactionId.EventId(value)
    is EventRef.Local -> EventOrTransactionId.TransactionId(value)
}

/** Wandelt einen SDK-Eintrag in einen Roh-Eintrag und gibt das Event-Objekt frei. */
private fun TimelineItem.toRaw(mapper: TimelineEventMapper): RawTimelineItem {
    // Event items return early. The event object is freed after mapping, and runCatching keeps a
    // failing destroy from discarding the mapped result.
    asEvent()?.let { event ->
        val raw = RawTimelineItem.Event(mapper.toEvent(event))
        runCatching { event.destroy() }
        return raw
    }
    // Of the virtual items, only read markers get their own kind. Every other value becomes Other,
    // including a null from asVirtual.
    return when (asVirtual()) {
        is VirtualTimelineItem.ReadMarker -> RawTimelineItem.ReadMarker
        else -> RawTimelineItem.Other
    }
}

/** Wandelt den Eintrag um und gibt ihn danach frei. */
private fun consume(item: TimelineItem, mapper: TimelineEventMapper): RawTimelineItem =
    item.toRaw(mapper).also { runCatching { item.destroy() } }

/** Wendet eine SDK-Diff auf den Rohpuffer an. */
fun MutableList<RawTimelineItem>.apply(diff: TimelineDiff, mapper: TimelineEventMapper) {
    when (diff) {
        is TimelineDiff.Append -> addAll(diff.values.map { consume(it, mapper) })
        TimelineDiff.Clear -> clear()
        is TimelineDiff.PushFront -> add(0, consume(diff.value, mapper))
        is TimelineDiff.PushBack -> add(consume(diff.value, mapper))
        // On an empty buffer, PopFront and PopBack do nothing instead of throwing.
        TimelineDiff.PopFront -> if (isNotEmpty()) removeAt(0)
        TimelineDiff.PopBack -> if (isNotEmpty()) removeAt(lastIndex)
        is TimelineDiff.Insert -> EntryUpdates.insert(this, diff.index.toInt(), consume(diff.value, mapper))
        is TimelineDiff.Set -> EntryUpdates.replace(this, diff.index.toInt(), consume(diff.value, mapper))
        is TimelineDiff.Remove -> EntryUpdates.removeAt(this, diff.index.toInt())
        is TimelineDiff.Truncate -> EntryUpdates.truncate(this, diff.length.toInt())
        is TimelineDiff.Reset -> {
            // Reset replaces the whole buffer. Clearing first ensures that no old item survives
            // next to the new values.
            clear()
            addAll(diff.values.map { consume(it, mapper) })
        }
    }
}

private const val PAGE_SIZE: Short = 20

/** Fortlaufender Zähler für Uploads. */
internal val uploadCounter = AtomicLong()
