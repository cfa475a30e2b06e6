package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.RoomSummary

/**
 * Reconcile the desired set of per-room channels against the existing ones.
 * Plain lists in, plain steps out. A channel id is stable per room, so only
 * name drift and stale ids ever need a step.
 */
object RoomChannels {
    /** Most rooms that get their own channel. */
    const val MAX = 20

    /**
     * Example: room "!a:b" gets channel id "piko-chat-!a:b".
     */
    fun idFor(roomId: String): String = ROOM_CHANNEL_PREFIX + roomId

    /** The room a channel id belongs to, or null if it isn't one of ours. */
    fun roomIdOf(channelId: String): String? =
        listOf(ROOM_CHANNEL_PREFIX, LEGACY_ROOM_CHANNEL_PREFIX)
            .firstOrNull { channelId.startsWith(it) }
            ?.let { channelId.removePrefix(it) }

    /**
     * A blank or whitespace-only name falls back to a fixed label.
     */
    fun channelFor(roomId: String, name: String): RoomChannel =
        RoomChannel(idFor(roomId), roomId, name.trim().ifBlank { "Unterhaltung" })

    /** The channels worth having right now: the most recently active rooms, one per room. */
    fun wanted(rooms: List<RoomSummary>): List<RoomChannel> =
        rooms
            .sortedByDescending { it.lastActivityAtMillis }
            .distinctBy { it.roomId }
            .take(MAX)
            .map { channelFor(it.roomId, it.displayName) }

    @OptIn(ExperimentalStdlibApi::class)
    fun stepsFor(
        existing: List<RoomChannel>,
        wanted: List<RoomChannel>,
        keep: Set<String> = emptySet(),
    ): List<RoomChannelStep> {
        // Legacy-prefixed channels count as ours but never as desired, so they are deleted unless
        // kept.
        val ours = existing.filter { roomIdOf(it.id) != null }
        val desired = wanted
            .filter { it.id.startsWith(ROOM_CHANNEL_PREFIX) }
            .distinctBy { it.id }
        val existingById = ours.associateBy { it.id }
        val wantedIds = desired.map { it.id }.toSet()
        return buildList {
            // The returned list holds all deletes before any publish.
            for (channel in ours.filter { !wantedIds.contains(it.id) && !keep.contains(it.id) }) {
                add(RoomChannelStep.Delete(channel.id))
            }
            // A channel that does not exist yet gives null here, so it is published too.
            for (channel in desired.filter { existingById[it.id]?.name != it.name }) {
                add(RoomChannelStep.Publish(channel))
            }
        }
    }
}
