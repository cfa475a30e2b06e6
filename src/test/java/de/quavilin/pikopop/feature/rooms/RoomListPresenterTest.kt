/*
 * Tests how RoomListPresenter narrows the room list by read filter, search and space, and which
 * placeholder RoomListUiState picks. Each fake repository emits one fixed value. With
 * UnconfinedTestDispatcher the presenter collects them at once, so state is ready right after
 * construction and after each handler call. The second test builds RoomListUiState directly,
 * without a presenter.
 */
package de.quavilin.pikopop.feature.rooms

import de.quavilin.pikopop.core.matrix.PresenceRepository
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.model.Invitation
import de.quavilin.pikopop.core.matrix.model.RoomListSnapshot
import de.quavilin.pikopop.core.matrix.model.RoomSummary
import de.quavilin.pikopop.core.matrix.model.SpaceSummary
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.model.UserPresence
import de.quavilin.pikopop.core.matrix.presence.PresenceWatcher
import de.quavilin.pikopop.unused
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: outside the sandbox this test loads Android classes from the plain class path,
// which breaks the Robolectric tests that run after it in the same JVM.
@RunWith(RobolectricTestRunner::class)
class RoomListPresenterTest {

    /**
     * Only the id, name, unread count and at vary between rooms. The list is ordered by at,
     * highest first.
     */
    private fun room(id: String, name: String, unread: Int = 0, at: Long) =
        RoomSummary(id, name, null, false, false, false, unread, 0, at, "")

    @Test
    fun readFilterSearchAndSpaceNarrowTheSnapshot() = runTest(UnconfinedTestDispatcher()) {
        // Unread counts 2 and 1 make !a and !c the only unread rooms; Brunch is read.
        val rooms = listOf(room("!a", "Köln Crew", unread = 2, at = 1), room("!b", "Brunch", at = 3), room("!c", "Kiez", unread = 1, at = 2))
        // !s holds !a directly and !t as a child space; !t holds !c.
        val spaces = listOf(
            SpaceSummary("!s", "Stadt", null, listOf("!a"), listOf("!t")),
            SpaceSummary("!t", "Viertel", null, listOf("!c"), emptyList()),
        )
        val roomRepository = object : RoomRepository by unused() {
            override fun observeRooms() = flowOf(RoomListSnapshot(rooms, firstSyncCompleted = true))
            override fun observeInvitations() = flowOf(emptyList<Invitation>())
            override fun observeSpaces() = flowOf(spaces)
        }
        val presenceRepository = object : PresenceRepository by unused() {
            override suspend fun watchPresenceOf(owner: PresenceWatcher, userIds: Collection<String>) = Unit
            override fun observePresence() = flowOf(emptyMap<String, UserPresence>())
        }
        val sessionRepository = object : SessionRepository by unused() {
            override fun observeSyncState() = flowOf<SyncState>(SyncState.Syncing)
        }
        val presenter = RoomListPresenter(sessionRepository, roomRepository, presenceRepository, backgroundScope)
        fun visible() = presenter.state.value.visibleRooms.map { it.roomId }

        // Ordered by at, descending: Brunch 3, Kiez 2, Köln Crew 1.
        assertEquals(listOf("!b", "!c", "!a"), visible())
        presenter.onReadFilterSelected(ReadFilter.UNGELESEN)
        // UNGELESEN drops the read Brunch and keeps the order of the rest.
        assertEquals(listOf("!c", "!a"), visible())
        // Umlaut and case folded: "koln" finds "Köln Crew".
        presenter.onSearchQueryChanged("koln")
        assertEquals(listOf("!a"), visible())
        presenter.onSearchQueryChanged("zzz")
        // "zzz" matches no room, so the placeholder carries the query.
        assertEquals(RoomListPlaceholder.NothingFound("zzz"), presenter.state.value.placeholder)
        presenter.onSearchQueryChanged("")
        // The nested space's room counts as inside the outer space.
        presenter.onSpaceSelected("!s")
        // With UNGELESEN still on, !s shows !a directly and !c through !t; !b is outside the
        // space.
        assertEquals(listOf("!c", "!a"), visible())
        presenter.onReadFilterSelected(ReadFilter.ALLE)
        presenter.onSpaceSelected("!t")
        // With ALLE back on, !t holds only !c.
        assertEquals(listOf("!c"), visible())
        // Tapping the active space again clears it.
        presenter.onSpaceSelected("!t")
        assertEquals(listOf("!b", "!c", "!a"), visible())
    }

    /**
     * The space's only room is read, so under UNGELESEN the visible list is empty, yet the
     * placeholder is EverythingRead.
     */
    @Test
    fun aSpaceWhoseRoomsAreAllReadIsNotCalledEmptyUnderTheReadFilter() {
        val state = RoomListUiState(
            rooms = listOf(room("!b", "Brunch", at = 3)),
            firstSyncCompleted = true,
            spaces = listOf(SpaceSummary("!s", "Familie", null, listOf("!b"), emptyList())),
            activeSpaceId = "!s",
            readFilter = ReadFilter.UNGELESEN,
        )
        assertEquals(RoomListPlaceholder.EverythingRead, state.placeholder)
    }
}
