/*
 * Tests that NewChatPresenter, when a direct chat with the typed user already exists, sets that
 * room to open and reports no error.
 */
package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.unused
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewChatPresenterTest {

    @Test
    fun startingReusesTheExistingDirectChat() = runTest {
        // Signed in as @ich:example.org; only sessionState is overridden.
        val session = object : SessionRepository by unused() {
            override val sessionState =
                MutableStateFlow<SessionState>(SessionState.SignedIn("@ich:example.org", "GERAET", "https://example.org"))
        }
        // createDirectChat and searchUsers are not faked: reaching them would fail the test.
        val rooms = object : RoomRepository by unused() {
            // The explicit String? type argument makes this a Result<String?>. The nested
            // assertEquals checks which user id the presenter asks about.
            override suspend fun existingDirectChat(userId: String) =
                Result.success<String?>("!dm:example.org").also { assertEquals("@anna:example.org", userId) }
        }
        val presenter = NewChatPresenter(session, rooms, backgroundScope)

        // The surrounding spaces must be trimmed before the lookup, or the check inside
        // existingDirectChat fails.
        presenter.onInputChanged(" @anna:example.org ")
        presenter.onStart()
        // runCurrent runs the work that onStart started on backgroundScope, so the state is read
        // only after the lookup.
        runCurrent()

        assertEquals("!dm:example.org", presenter.state.value.roomToOpen)
        assertEquals(null, presenter.state.value.error)
    }
}
