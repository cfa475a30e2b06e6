package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.RoomStateEvent
import de.quavilin.pikopop.core.matrix.model.RoomStateListResult
import de.quavilin.pikopop.core.matrix.model.RoomStateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray

/**
 * HTTP-Client für die Zustands-API eines Raumes (_matrix/client/v3/rooms/{roomId}/state).
 */
class MatrixRoomStateApi(private val clientApi: ClientApi) {

  /**
   * Liest ein einzelnes Zustandsereignis eines Raumes; eine 404-Antwort gilt als nicht vorhanden.
   */
  suspend fun stateEvent(
    homeserverUrl: String,
    accessToken: String,
    roomId: String,
    eventType: String,
    stateKey: String,
  ): RoomStateResult = withContext(Dispatchers.IO) {
    // Any exception during the request becomes Failed without a status code, so callers get a
    // result instead of an exception.
    runCatching {
      val url = clientApiUrl(homeserverUrl, "_matrix/client/v3/rooms", roomId, "state", eventType, stateKey)
      clientApi.send(accessToken, { token -> clientApiRequest(url, token).build() }) { response ->
        when {
          response.isSuccessful -> RoomStateResult.Found(response.body.string())
          // A 404 means the state event is not set, so it maps to Absent rather than Failed.
          response.code == 404 -> RoomStateResult.Absent
          else -> RoomStateResult.Failed("$ROOM_STATE_UNREACHABLE (${response.code})")
        }
      }
    }.getOrElse { RoomStateResult.Failed(ROOM_STATE_UNREACHABLE) }
  }

  /**
   * Liest alle Zustandsereignisse eines Raumes und behält nur die angefragten Arten.
   */
  suspend fun stateEvents(
    homeserverUrl: String,
    accessToken: String,
    roomId: String,
    eventTypes: List<String>,
    timeoutMillis: Long? = null,
  ): RoomStateListResult = withContext(Dispatchers.IO) {
    runCatching {
      val url = clientApiUrl(homeserverUrl, "_matrix/client/v3/rooms", roomId, "state")
      // A null timeoutMillis leaves the timeout to send.
      clientApi.send(accessToken, { token -> clientApiRequest(url, token).build() }, timeoutMillis) { response ->
        if (!response.isSuccessful) {
          return@send RoomStateListResult.Failed("$ROOM_STATE_UNREACHABLE (${response.code})")
        }
        // Filtering happens here, not on the server. An unreadable body still yields Found, with
        // an empty list.
        RoomStateListResult.Found(matching(response.body.string(), eventTypes))
      }
    }.getOrElse { RoomStateListResult.Failed(ROOM_STATE_UNREACHABLE) }
  }

  /** Filtert die Zustandsereignisse des Rumpfes auf die angefragten Arten; ein unlesbarer Rumpf ergibt eine leere Liste. */
  fun matching(body: String, eventTypes: List<String>): List<RoomStateEvent> =
    runCatching {
      // A body that is not a JSON array throws and ends in the empty list.
      Json.parseToJsonElement(body).jsonArray.mapNotNull { element ->
        val obj = element as? JsonObject ?: return@mapNotNull null
        // Types that are missing, not strings, or not requested are dropped.
        val type = obj.text("type")?.takeIf { it in eventTypes } ?: return@mapNotNull null
        val content = obj["content"] as? JsonObject ?: return@mapNotNull null
        // A missing state_key becomes the empty string. json is the parsed object
        // serialized again, not the raw text.
        RoomStateEvent(
          type = type,
          stateKey = obj.text("state_key") ?: "",
          json = content.toString(),
        )
      }
    }.getOrDefault(emptyList())

  /** Liefert den Textwert eines Feldes oder null, wenn es fehlt oder kein Text ist. */
  private fun JsonObject.text(name: String): String? =
    (this[name] as? JsonPrimitive)?.takeIf { it.isString }?.content
}
