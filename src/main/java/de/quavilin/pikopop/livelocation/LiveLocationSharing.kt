/*
 * Keeps an observable set of IDs for the rooms whose live-location share is running, which callers
 * grow with started and shrink with ended.
 */
package de.quavilin.pikopop.livelocation

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Which of our room live-location streams are alive on this device.
 */
@Singleton
class LiveLocationSharing @Inject constructor() {
    private val rooms = MutableStateFlow<Set<String>>(emptySet())

    val sharingRooms: StateFlow<Set<String>> = rooms.asStateFlow()

    fun started(roomId: String) {
        // update retries if the set changes meanwhile, so parallel starts and ends keep each
        // other's entries; starting a room twice leaves one entry.
        rooms.update { it + roomId }
    }

    fun ended(roomId: String) {
        rooms.update { it - roomId }
    }
}
