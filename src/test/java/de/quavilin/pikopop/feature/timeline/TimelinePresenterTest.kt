/*
 * Tests TimelinePresenter over a FakeTimeline whose events are turned into snapshots by the real
 * TimelineAssembler, so rows, day dividers and grouping come from that assembler. The other
 * collaborators are reflection proxies from stub() that answer only the members each test names.
 * The presenter runs in backgroundScope under UnconfinedTestDispatcher, so launched work runs at
 * once and state can be read right after each call. Sends go through a real OutgoingMessageSender
 * whose opener returns the same fake timeline, so local echoes show up in its snapshot flow.
 */
package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.MatrixRepository
import de.quavilin.pikopop.core.matrix.RoomTimeline
import de.quavilin.pikopop.core.matrix.model.EventRef
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.PaginationState
import de.quavilin.pikopop.core.matrix.model.PendingSend
import de.quavilin.pikopop.core.matrix.model.SendState
import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.model.TimelineItem
import de.quavilin.pikopop.core.matrix.model.TimelineSnapshot
import de.quavilin.pikopop.core.matrix.outbox.OutboxStore
import de.quavilin.pikopop.core.matrix.outbox.OutgoingMessageSender
import de.quavilin.pikopop.core.matrix.room.TimelineAssembler
import de.quavilin.pikopop.core.matrix.sendqueue.SendQueue
import java.lang.reflect.Proxy
import java.time.ZoneOffset
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Answers by member name; a Result goes back unboxed, as members returning one are compiled.
 * Unanswered flows stay empty, anything else unanswered fails.
 */
private inline fun <reified T> stub(vararg answers: Pair<String, Any?>): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
        when (val answer = answers.toMap()[method.name.substringBefore('-')]) {
            is Result<*> -> Result::class.java.getDeclaredField("value").apply { isAccessible = true }.get(answer)
            // An unanswered Flow member gets an empty flow, so collectors just wait. Any other
            // unanswered call throws with the member's name, which shows the answer a test is
            // missing.
            null -> if (Flow::class.java.isAssignableFrom(method.returnType)) emptyFlow<Any>() else error(method.name)
            else -> answer
        }
    } as T

/**
 * Own user: passed to the assembler and used as sender for local echoes.
 */
private const val ME = "@ich:example.org"
/**
 * Timestamps are whole days in milliseconds, so in UTC each multiple of DAY starts a new date.
 */
private const val DAY = 86_400_000L

private fun event(id: String, at: Long, content: MessageContent, sender: String = "@du:example.org") =
    TimelineEvent(EventRef.Remote(id), sender, sender.drop(1).substringBefore(':'), null, false, at, content)

/** A room in memory: its events become snapshots as the SDK adapter assembles them. */
private class FakeTimeline(events: List<TimelineEvent>, private val older: List<List<TimelineEvent>>) :
    RoomTimeline by stub<RoomTimeline>() {
    // Mutable copy, so pagination can prepend older events and sends can append.
    val events = events.toMutableList()
    // Count of paginateBackwards calls; it also indexes the next older page.
    var pages = 0
    var edited: Pair<EventRef, String>? = null
    // Goes into each snapshot and becomes EndReached once every older page has been used.
    private var pagination: PaginationState = PaginationState.Idle
    // Seeded from the initial events; every change replaces the value with a freshly assembled
    // snapshot.
    val snapshotFlow = MutableStateFlow(snapshot())

    // Passes ME and 10 * DAY, the same time given to local echoes, with UTC so day boundaries fall
    // on multiples of DAY.
    private fun snapshot() = TimelineSnapshot(TimelineAssembler.assemble(events, ME, null, 10 * DAY, ZoneOffset.UTC), true, pagination)
    private fun emit() { snapshotFlow.value = snapshot() }

    override val roomId = "!raum:example.org"
    override fun snapshots() = snapshotFlow
    override fun typingMembers() = flowOf(emptyList<String>())
    override suspend fun paginateBackwards(): Result<Unit> {
        // Prepends page number pages and then counts up; calls past the last page add nothing.
        // With one older page, the first call adds it and sets EndReached.
        older.getOrNull(pages++)?.let { events.addAll(0, it) }
        if (pages >= older.size) pagination = PaginationState.EndReached
        emit()
        return Result.success(Unit)
    }
    override suspend fun sendText(body: String): Result<Unit> {
        // Appends an echo from ME marked Sending, which the send test finds as the last message.
        events += event("\$echo", 10 * DAY, MessageContent.Text(body), ME).copy(sendState = SendState.Sending)
        emit()
        return Result.success(Unit)
    }
    // Records target and body only; the events stay unchanged.
    override suspend fun editText(target: EventRef, body: String): Result<Unit> = Result.success(Unit).also { edited = target to body }
    override suspend fun markAsRead(publicly: Boolean) = Result.success(Unit)
    override suspend fun setTyping(typing: Boolean) = Result.success(Unit)
    override fun close() = Unit
}

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class TimelinePresenterTest {
    /**
     * Builds the presenter in the calling scope, so its coroutines end with backgroundScope. Each
     * bare stub() answers nothing, so a presenter path that calls into one of them throws.
     */
    private fun CoroutineScope.presenter(timeline: FakeTimeline): TimelinePresenter {
        val repository = stub<MatrixRepository>(
            "openTimeline" to Result.success(timeline),
            "observeRoom" to flowOf(null),
            "maxUploadSize" to 0L,
            "imagePacks" to Result.failure<Any>(IllegalStateException()),
            "getSessionState" to MutableStateFlow(de.quavilin.pikopop.core.matrix.model.SessionState.Unknown),
        )
        val outbox = object : OutboxStore {
            override fun observe() = flowOf(emptyList<PendingSend>())
            override suspend fun pending() = emptyList<PendingSend>()
            override suspend fun put(entry: PendingSend) = Unit
            override suspend fun remove(id: String) = Unit
            override suspend fun clear() = Unit
        }
        // The sender opens the same fake timeline and gets an enabled send queue and an
        // always-true session check, so onSend reaches FakeTimeline.sendText.
        val sender = OutgoingMessageSender({ Result.success(timeline) }, outbox, stub<SendQueue>("enable" to Result.success(Unit)), { true })
        // With EmptyCoroutineContext, rich text work runs in the caller's context, here the
        // unconfined test dispatcher, so richBodyFor can be read at once.
        return TimelinePresenter(
            timeline.roomId, repository, stub(), sender, this, stub(), stub(), stub(), stub(), {},
            richTextContext = EmptyCoroutineContext,
        )
    }

    @Test
    fun snapshotsBecomeRowsWithDayDividersAndCollapsedDeletions() = runTest(UnconfinedTestDispatcher()) {
        val timeline = FakeTimeline(
            listOf(
                event("\$a", 8 * DAY, MessageContent.Text("gestern früh")),
                event("\$b", 9 * DAY, MessageContent.Redacted),
                event("\$c", 9 * DAY + 1, MessageContent.Redacted),
                event("\$d", 9 * DAY + 2, MessageContent.Text("danach")),
            ),
            emptyList(),
        )
        // Two dates give two dividers. The adjacent redactions b and c merge into one Deletions
        // row, and d after them starts a new group although it has the same sender.
        val state = backgroundScope.presenter(timeline).state.value

        val rows = state.visibleItems
        assertEquals(2, rows.count { it is TimelineItem.DayDivider })
        assertEquals(listOf("\$b", "\$c"), rows.filterIsInstance<TimelineItem.Deletions>().single().events.map { it.ref.value })
        assertTrue(rows.last().let { it is TimelineItem.Message && it.isGroupStart })
    }

    @Test
    fun formattedBodiesKeepTheirWordsWhole() = runTest(UnconfinedTestDispatcher()) {
        // The newline and indentation between the tags collapse into one space that stays with
        // "Hallo", and the trailing space inside the paragraph is dropped.
        val content = MessageContent.Text("Hallo Welt", html = "<p>Hallo\n   <b>Welt</b> </p>")
        val state = backgroundScope.presenter(FakeTimeline(listOf(event("\$r", 9 * DAY, content)), emptyList())).state.value

        val paragraph = state.richBodyFor(content)!!.blocks.single() as RichBlock.Paragraph
        assertEquals(listOf("Hallo ", "Welt"), paragraph.spans.map { it.text })
    }

    @Test
    fun sendingClearsTheComposerAndShowsTheLocalEcho() = runTest(UnconfinedTestDispatcher()) {
        val timeline = FakeTimeline(emptyList(), emptyList())
        val presenter = backgroundScope.presenter(timeline)

        // Surrounding spaces are trimmed before sending, so the echo holds "Hallo".
        presenter.onDraftChanged("  Hallo  ")
        presenter.onSend()

        val state = presenter.state.value
        assertEquals("", state.composer.draft)
        val echo = state.messages.last().event
        assertEquals(MessageContent.Text("Hallo") to SendState.Sending, echo.content to echo.sendState)
    }

    @Test
    fun anEditKeepsTheDraftSetAside() = runTest(UnconfinedTestDispatcher()) {
        val mine = event("\$mine", 9 * DAY, MessageContent.Text("alt"), ME)
        val timeline = FakeTimeline(listOf(mine), emptyList())
        val presenter = backgroundScope.presenter(timeline)

        presenter.onDraftChanged("Entwurf")
        // Editing puts the message's text into the composer and sets the typed draft aside.
        presenter.onEdit(mine.ref)
        assertEquals("alt", presenter.state.value.composer.draft)
        presenter.onComposerCancelled()
        assertEquals("Entwurf", presenter.state.value.composer.draft)

        presenter.onEdit(mine.ref)
        presenter.onDraftChanged("neu")
        presenter.onSend()
        // The edit reaches editText with the original event ref instead of being sent as a new
        // message.
        assertEquals(mine.ref to "neu", timeline.edited)
        // Sending the edit brings back the draft set aside, also for the room reopened.
        assertEquals("Entwurf", presenter.state.value.composer.draft)
        assertEquals("Entwurf", backgroundScope.presenter(timeline).state.value.composer.draft)
        presenter.onDraftChanged("")
    }

    @Test
    fun paginationStopsAtTheStartOfTheRoom() = runTest(UnconfinedTestDispatcher()) {
        val timeline = FakeTimeline(
            listOf(event("\$neu", 9 * DAY, MessageContent.Text("neu"))),
            listOf(listOf(event("\$alt", 8 * DAY, MessageContent.Text("alt")))),
        )
        val presenter = backgroundScope.presenter(timeline)

        // One older page: the first call loads it and reports EndReached, so the other two calls
        // reach the timeline no more.
        repeat(3) { presenter.onReachedTop() }

        assertEquals(1, timeline.pages)
        assertTrue(presenter.state.value.historyStartReached)
        // The newer event plus the one older page make two messages.
        assertEquals(2, presenter.state.value.messages.size)
    }
}
