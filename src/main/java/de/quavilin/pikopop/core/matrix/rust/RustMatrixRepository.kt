package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.OidcClientMetadata
import de.quavilin.pikopop.core.matrix.model.AccountAction
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.push.PusherFormat

import org.gallarel.rustcomponents.sdk.AccountManagementAction
import org.gallarel.rustcomponents.sdk.OAuthConfiguration
import org.gallarel.rustcomponents.sdk.PresenceState
import org.gallarel.rustcomponents.sdk.PushFormat

private const val PIKO_POP_DEVICE_NAME = "Piko Pop"

/** Entfernt den Depot-Raum aus der Raumliste, sofern einer gesetzt ist. */
internal fun RoomListSnapshot.withoutDepot(depotRoomId: String?): RoomListSnapshot =
    if (depotRoomId == null) this else copy(rooms = rooms.filterNot { it.roomId == depotRoomId })

/**
 * Any failure becomes an IllegalStateException with RoomEditFailure's reason as message; the
 * original exception is dropped, not kept as cause.
 */
internal fun Result<Unit>.withEditReason(): Result<Unit> =
    exceptionOrNull()
        ?.let { Result.failure(IllegalStateException(RoomEditFailure.reasonOf(it))) }
        ?: Result.success(Unit)

/**
 * Same rule as withEditReason, with the message from AvatarEditFailure.
 */
internal fun Result<Unit>.withAvatarReason(): Result<Unit> =
    exceptionOrNull()
        ?.let { Result.failure(IllegalStateException(AvatarEditFailure.reasonOf(it))) }
        ?: Result.success(Unit)

/**
 * No else branch, so a new UserPresence value will not compile until mapped.
 */
private fun UserPresence.toSdk(): PresenceState = when (this) {
    UserPresence.ONLINE -> PresenceState.ONLINE
    UserPresence.UNAVAILABLE -> PresenceState.UNAVAILABLE
    UserPresence.OFFLINE -> PresenceState.OFFLINE
}

private fun AccountAction.toSdk(): AccountManagementAction = when (this) {
    AccountAction.DeviceList -> AccountManagementAction.DevicesList
    is AccountAction.SignOutDevice -> AccountManagementAction.DeviceDelete(deviceId)
}

/**
 * staticRegistrations is always empty; the other fields are copied unchanged.
 */
private fun OidcClientMetadata.toSdk(): OAuthConfiguration =
    OAuthConfiguration(
        clientName = clientName,
        redirectUri = redirectUri,
        clientUri = clientUri,
        logoUri = logoUri,
        tosUri = tosUri,
        policyUri = policyUri,
        staticRegistrations = emptyMap(),
    )

/**
 * EventIdOnly is the only case; a new PusherFormat value must be added here.
 */
private fun PusherFormat.toSdk(): PushFormat = when (this) {
    PusherFormat.EventIdOnly -> PushFormat.EVENT_ID_ONLY
}

internal const val ACCOUNT_URL_MISSING = "Dieser Server bietet keine Kontoverwaltung an"

internal const val RECOVERY_KEY_MALFORMED = "Das sieht nicht wie ein Wiederherstellungsschlüssel aus"

internal const val PACK_NOT_A_ROOM_PACK = "Dieses Pack stammt nicht aus einem Raum"

private const val OCTET_STREAM = "application/octet-stream"

internal const val ROOM_UNKNOWN = "Dieser Raum ist nicht verfügbar"

private const val SUBSCRIPTION_GRACE_MILLIS = 5_000L
