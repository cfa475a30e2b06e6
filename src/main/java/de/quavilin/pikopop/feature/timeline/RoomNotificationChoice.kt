/*
 * Drives one room's notification panel by writing into the shared TimelineUiState flow. open shows
 * Loading and starts a read. read asks the repository for the room's mode, passing the room's
 * encrypted and direct flags, and stores Ready or Failed. choose saves a mode, or restores the
 * default when given null, and then either reads again or puts a problem on the earlier Ready
 * snapshot.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.model.RoomModeRead
import de.quavilin.pikopop.core.matrix.model.RoomNotifyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

private const val RINGTONE_NOT_OPENED = "Die Klingelton-Einstellungen liessen sich nicht oeffnen"
private const val ROOM_MODE_NOT_SAVED = "Die Benachrichtigung fuer diesen Raum konnte nicht geaendert werden"

/**
 * Liest und aendert die Benachrichtigung eines einzelnen Raums.
 */
class RoomNotificationChoice internal constructor(
    private val roomId: String,
    private val repository: PushRepository,
    private val states: MutableStateFlow<TimelineUiState>,
    private val scope: CoroutineScope,
) {

    fun open() {
        states.update { it.copy(notification = RoomNotificationUiState.Loading) }
        // If read throws, the exception is dropped and the panel stays Loading.
        scope.launch { runCatching { read() } }
    }

    fun dismiss() {
        states.update { it.copy(notification = null) }
    }

    /** Die Klingelton-Einstellungen liessen sich nicht oeffnen. */
    fun ringtoneUnavailable() {
        val ready = states.value.notification as? RoomNotificationUiState.Ready ?: return
        states.update { it.copy(notification = ready.copy(problem = RINGTONE_NOT_OPENED)) }
    }

    fun choose(mode: RoomNotifyMode?) {
        // Acts only on a Ready panel, and this snapshot is what a failure later writes back.
        val ready = states.value.notification as? RoomNotificationUiState.Ready ?: return
        scope.launch {
            // A thrown exception counts the same as a failed result.
            val result =
                runCatching {
                    if (mode == null) {
                        repository.notificationRules.restoreRoomDefault(roomId)
                    } else {
                        repository.notificationRules.setRoomMode(roomId, mode)
                    }
                }.getOrElse { Result.failure(it) }
            // A fresh read replaces the panel with a new Ready whose problem is null, which clears
            // any earlier message.
            if (result.isSuccess) runCatching { read() }
            // A failure with no message falls back to ROOM_MODE_NOT_SAVED.
            result.exceptionOrNull()?.let { failure ->
                states.update { state ->
                    state.copy(notification = ready.copy(problem = failure.message ?: ROOM_MODE_NOT_SAVED))
                }
            }
        }
    }

    private suspend fun read() {
        // With no room in state, both flags are passed as false.
        val room = states.value.room
        val newState =
            when (val read = repository.notificationRules.roomMode(roomId, room?.isEncrypted == true, room?.isDirect == true)) {
                is RoomModeRead.Found ->
                    RoomNotificationUiState.Ready(read.mode, read.isDefault, read.accountDefault)
                is RoomModeRead.Failed -> RoomNotificationUiState.Failed(read.reason)
            }
        states.update { it.copy(notification = newState) }
    }
}
