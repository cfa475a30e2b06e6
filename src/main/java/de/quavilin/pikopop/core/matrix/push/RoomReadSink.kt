package de.quavilin.pikopop.core.matrix.push

/**
 * Informed when the user reads a room on this device.
 */
fun interface RoomReadSink {

    /**
     * A fun interface, so a lambda can serve as the sink.
     */
    fun onRoomRead(roomId: String)
}
