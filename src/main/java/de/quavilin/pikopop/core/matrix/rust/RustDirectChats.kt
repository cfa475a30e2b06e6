package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.NewRoom
import de.quavilin.pikopop.core.matrix.model.UserMatch
import org.matrix.rustcomponents.sdk.Client
import java.util.concurrent.CancellationException

/** Maximum user-directory matches requested per [RustDirectChats.search]. */
private const val USER_SEARCH_LIMIT = 20uL

/**
 * Direct-chat lookup and creation backed by the Rust SDK client.
 */
internal class RustDirectChats(private val client: Client) {

  /**
   * Blank display names become null, so callers see a usable name or none.
   */
  suspend fun search(term: String): List<UserMatch> =
    client.searchUsers(term, USER_SEARCH_LIMIT)
      .results
      .map { profile ->
        UserMatch(profile.userId, profile.displayName?.takeIf { it.isNotBlank() }, profile.avatarUrl)
      }

  /**
   * Returns null when the client has no direct-chat room with this user; otherwise the room's id.
   */
  fun existing(userId: String): String? {
    val dm = client.getDmRoom(userId) ?: return null
    return try {
      dm.id()
    } finally {
      // Release the native room handle even if reading the id throws.
      dm.destroy()
    }
  }

  suspend fun create(userId: String): String {
    // Look the user up via `/profile` before creating the room. A lookup failure that
    // DirectChatFailures maps to a failure is thrown; any other lookup failure is left to
    // the create attempt below to surface.
    runCatching { client.getProfile(userId) }
      .exceptionOrNull()
      ?.let { failure ->
        if (failure is CancellationException) throw failure
        DirectChatFailures.ofProfileLookup(failure)?.let { throw it }
      }

    return RustRoomFactory(client).create(NewRoom.directChatWith(userId))
  }
}
