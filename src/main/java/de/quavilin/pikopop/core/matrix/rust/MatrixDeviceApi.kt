/*
 * Builds the account's session list from two Matrix client-server reads through the shared
 * ClientApi: the device list and the user's cross-signing keys. load runs them one after the other
 * on the IO dispatcher. Both go through read, which turns any unsuccessful response into an
 * IllegalStateException carrying DEVICES_UNREACHABLE. A failed device read aborts load. A failed
 * key query is swallowed and replaced by an empty snapshot, so devices still appear with whatever
 * trust DeviceTrust.of derives from it.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.crypto.CrossSigningSnapshot
import de.quavilin.pikopop.core.matrix.crypto.DeviceApiParsing
import de.quavilin.pikopop.core.matrix.crypto.DeviceTrust
import de.quavilin.pikopop.core.matrix.model.OwnDevice
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Message of the exception that load throws when a response is not successful.
 */
internal const val DEVICES_UNREACHABLE = "Die Sitzungen konnten nicht geladen werden"

internal class MatrixDeviceApi(private val clientApi: ClientApi) {
    /**
     * The account's devices with their cross-signing [DeviceTrust] (plain HTTP, see [ClientApi]).
     * Trust comes from the server's `/keys/query`. This device comes first, the rest by last
     * activity, most recent first.
     */
    suspend fun load(
        homeserverUrl: String,
        accessToken: String,
        userId: String,
        thisDeviceId: String,
    ): List<OwnDevice> = withContext(Dispatchers.IO) {
        // This read is not wrapped in runCatching, so a failed or unparsable device list
        // propagates to the caller.
        val devices =
            DeviceApiParsing.devices(
                read(accessToken) {
                    clientApiRequest(
                        devicesUrl(homeserverUrl),
                        it,
                    ).build()
                },
            )
        // Queried only after the device list succeeded, and it never throws.
        val crossSigning = crossSigningOrEmpty(homeserverUrl, accessToken, userId)
        // true sorts above false, so only this device leads. A missing lastSeenAtMillis counts as
        // 0: this device seen at 5, B at 10 and C never gives this device, B, C.
        devices
            .map { device ->
                OwnDevice(
                    deviceId = device.deviceId,
                    displayName = device.displayName,
                    lastSeenAtMillis = device.lastSeenAtMillis,
                    isThisDevice = device.deviceId == thisDeviceId,
                    trust = DeviceTrust.of(device.deviceId, crossSigning),
                )
            }
            .sortedWith(compareByDescending<OwnDevice> { it.isThisDevice }.thenByDescending { it.lastSeenAtMillis ?: 0L })
    }

    private fun keyQueryUrl(homeserverUrl: String): HttpUrl =
        clientApiUrl(homeserverUrl, "_matrix/client/v3/keys/query")

    /** The server's cross-signing snapshot, degrading to empty so the list still loads. */
    private suspend fun crossSigningOrEmpty(
        homeserverUrl: String,
        accessToken: String,
        userId: String,
    ): CrossSigningSnapshot =
        runCatching {
            // An empty device list for the user asks for all of that user's keys. The body is
            // built inside runCatching, so a failure here also falls back to empty.
            val body = """{"device_keys":{"$userId":[]}}""".toRequestBody(CLIENT_API_JSON)
            DeviceApiParsing.crossSigning(
                read(accessToken) { accessToken ->
                    clientApiRequest(
                        keyQueryUrl(homeserverUrl),
                        accessToken,
                    ).post(body).build()
                },
                userId,
            )
        }.getOrElse { CrossSigningSnapshot.Empty }

    /** One raw read of the response body, throwing when the response is not successful. */
    private suspend fun read(accessToken: String, request: (String) -> Request): String =
        clientApi.send(
            accessToken,
            request,
            read = { response ->
                check(response.isSuccessful) { DEVICES_UNREACHABLE }
                response.body.string()
            },
        )
    private fun devicesUrl(homeserverUrl: String): HttpUrl =
        clientApiUrl(homeserverUrl, "_matrix/client/v3/devices")
}
