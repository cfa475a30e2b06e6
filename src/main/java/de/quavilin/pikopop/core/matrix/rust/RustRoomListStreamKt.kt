/*
 * Keeps a mutable snapshot of SDK rooms in step with the SDK's room list diffs, applied one at a
 * time in the order received; index-based changes are delegated to EntryUpdates.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.room.EntryUpdates

import org.matrix.rustcomponents.sdk.Room
import org.matrix.rustcomponents.sdk.RoomListEntriesUpdate

private const val PAGE_SIZE = 100

/** Applies a single diff to the accumulated SDK-room snapshot. */
internal fun MutableList<Room>.apply(update: RoomListEntriesUpdate) {
    when (update) {
        is RoomListEntriesUpdate.Append -> addAll(update.values)
        RoomListEntriesUpdate.Clear -> clear()
        is RoomListEntriesUpdate.PushFront -> add(0, update.value)
        is RoomListEntriesUpdate.PushBack -> add(update.value)
        // Pops on an empty list are ignored instead of throwing.
        RoomListEntriesUpdate.PopFront -> if (isNotEmpty()) removeAt(0)
        RoomListEntriesUpdate.PopBack -> if (isNotEmpty()) removeAt(lastIndex)
        is RoomListEntriesUpdate.Insert -> EntryUpdates.insert(this, update.index.toInt(), update.value)
        is RoomListEntriesUpdate.Set -> EntryUpdates.replace(this, update.index.toInt(), update.value)
        is RoomListEntriesUpdate.Remove -> EntryUpdates.removeAt(this, update.index.toInt())
        is RoomListEntriesUpdate.Truncate -> EntryUpdates.truncate(this, update.length.toInt())
        is RoomListEntriesUpdate.Reset -> {
            // Reset drops the whole snapshot and replaces it with the new values in their given
            // order.
            clear()
            addAll(update.values)
        }
    }
}
