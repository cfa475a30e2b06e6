/*
 * Checks how a room's chat background follows or leaves the app-wide default, using two
 * ChatBackgroundPresenter instances over one DataStoreChatBackgroundPreferences whose file lies in
 * a new temporary directory. The presenter with a null roomId acts on the default, the other on
 * one room, and a choice made through one must appear in the other's state because both read the
 * same store. Each step calls a presenter method and then waits in awaitState, for at most 20
 * seconds, until a state matching the expected result arrives on the presenter's state flow.
 * Cancelling the shared IO scope at the end stops the store and both presenters.
 */
package de.quavilin.pikopop.chatbackground

import de.quavilin.pikopop.core.datastore.DataStoreChatBackgroundPreferences
import de.quavilin.pikopop.core.designsystem.ChatSwatch
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatBackgroundPresenterTest {

    @Test
    fun aRoomFollowsTheDefaultUntilItChoosesItsOwn() = runBlocking {
        val scope = CoroutineScope(Dispatchers.IO + Job())
        val file = File(kotlin.io.path.createTempDirectory("hintergrund").toFile(), "chat_background.preferences_pb")
        val preferences = DataStoreChatBackgroundPreferences(scope) { file }
        val everywhere = ChatBackgroundPresenter(preferences, scope, roomId = null)
        val room = ChatBackgroundPresenter(preferences, scope, roomId = "!kaffee:example.org")

        everywhere.onSwatchChosen(ChatSwatch.Mint)
        val followed = awaitState(room) { it.background?.swatch == ChatSwatch.Mint }
        assertEquals(true, followed.followsDefault)

        // Each write is awaited before the next: the presenter launches them on their own.
        room.onOwnChosen()
        awaitState(room) { !it.followsDefault }
        room.onSwatchChosen(ChatSwatch.Orange)
        val own = awaitState(room) { it.background?.swatch == ChatSwatch.Orange }
        assertEquals(true, own.hasOwnBackground)
        // The room's own choice leaves the default as it was.
        assertEquals(ChatSwatch.Mint, awaitState(everywhere) { it.background != null }.background?.swatch)

        room.onDefaultChosen()
        assertEquals(ChatSwatch.Mint, awaitState(room) { it.followsDefault }.background?.swatch)
        scope.cancel()
    }

    private suspend fun awaitState(
        presenter: ChatBackgroundPresenter,
        condition: (ChatBackgroundUiState) -> Boolean,
    ): ChatBackgroundUiState = withTimeout(20_000) { presenter.state.first(condition) }
}
