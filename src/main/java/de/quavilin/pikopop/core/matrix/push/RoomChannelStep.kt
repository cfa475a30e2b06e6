package de.quavilin.pikopop.core.matrix.push

/** One step of applying a channel diff. */
sealed interface RoomChannelStep {

    /** Create the channel for [channel], or update it in place when one exists for its id. */
    data class Publish(val channel: RoomChannel) : RoomChannelStep

    /** Delete the channel [id]. */
    data class Delete(val id: String) : RoomChannelStep
}
