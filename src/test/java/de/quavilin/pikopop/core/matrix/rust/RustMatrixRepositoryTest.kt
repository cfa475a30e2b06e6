/*
 * Runs RustMatrixRepository against StandInHomeserver, which is reset from the
 * rust-adapter-seed.json resource before each test. The tests cover password login and restore,
 * client reuse per homeserver, the room and invitation lists, sending text and toggling a
 * reaction, and naming a push sender. Each repository() call builds a new adapter over the same
 * in-memory session store, store folders and coroutine scope, so a second instance can restore
 * what the first one saved. Flows are awaited with a 10 second timeout, and the scope is cancelled
 * after every test.
 */
package de.quavilin.pikopop.core.matrix.rust

import androidx.test.core.app.ApplicationProvider
import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.PikoOidc
import de.quavilin.pikopop.core.matrix.SessionStore
import de.quavilin.pikopop.core.matrix.discovery.HomeserverResolver
import de.quavilin.pikopop.core.matrix.model.HomeserverInfo
import de.quavilin.pikopop.core.matrix.model.LoginResult
import de.quavilin.pikopop.core.matrix.model.MatrixSession
import de.quavilin.pikopop.core.matrix.model.MessageContent
import de.quavilin.pikopop.core.matrix.model.Password
import de.quavilin.pikopop.core.matrix.model.PushedEvent
import de.quavilin.pikopop.core.matrix.model.RestoreResult
import de.quavilin.pikopop.core.matrix.model.SendState
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.model.TimelineSnapshot
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.matrix.rustcomponents.sdk.MessageLikeEventContent
import org.matrix.rustcomponents.sdk.NotificationEvent
import org.matrix.rustcomponents.sdk.NotificationItem
import org.matrix.rustcomponents.sdk.NotificationRoomInfo
import org.matrix.rustcomponents.sdk.NotificationSenderInfo
import org.matrix.rustcomponents.sdk.StandInHomeserver
import org.matrix.rustcomponents.sdk.TimelineEvent
import org.matrix.rustcomponents.sdk.TimelineEventContent
import org.robolectric.RobolectricTestRunner

/** The SDK adapter on the stand-in homeserver, seeded with Anna, Ben, one shared room and one invitation. */
@RunWith(RobolectricTestRunner::class)
class RustMatrixRepositoryTest {
    /**
     * SupervisorJob stops one failed child coroutine from cancelling the others. stop() cancels
     * the whole scope after each test.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Shared by every repository built in one test: passwordLogin writes here, and a later
     * instance's restoreSession reads it back.
     */
    private val store = MemorySessionStore()
    private val files = ApplicationProvider.getApplicationContext<android.content.Context>().filesDir
    /**
     * A password-only homeserver: no delegation, OIDC off, no issuer, password login on.
     */
    private val server = HomeserverInfo("piko.test", "https://piko.test", null, false, null, true)

    /**
     * Resetting before each test gives every test the same seeded accounts and rooms. The !! fails
     * at once if the resource is missing from the test class path.
     */
    @Before
    fun seed() = StandInHomeserver.reset(File(javaClass.getResource("/rust-adapter-seed.json")!!.toURI()).path)

    @After
    fun stop() = scope.cancel()

    /**
     * Builds a new adapter on each call. The matrix and matrix-cache folders under filesDir stay
     * the same across calls within a test, which the restore test relies on.
     */
    private fun repository() = RustMatrixRepository(
        ApplicationProvider.getApplicationContext(),
        MatrixStorePaths(File(files, "matrix"), File(files, "matrix-cache")),
        store,
        HomeserverResolver(OkHttpClient()),
        MemoryPackPreferences(),
        PikoOidc.metadata,
        scope,
        OkHttpClient(),
    )

    /**
     * Suspends until the flow emits a value that passes check. After 10 000 ms withTimeout throws,
     * so a missing update fails the test instead of hanging it.
     */
    private suspend fun <T> Flow<T>.await(check: (T) -> Boolean): T = withTimeout(10_000) { first(check) }

    /**
     * Signs in as anna and starts syncing through onForeground. The login result is not checked
     * here.
     */
    private suspend fun signedIn(): RustMatrixRepository = repository().apply {
        passwordLogin(server, "anna", Password("anna-passwort"))
        syncManager.onForeground()
    }

    /**
     * A wrong password ("falsch") must leave the store empty. The successful login must store
     * exactly the session it returns and switch sessionState to SignedIn. A second instance must
     * then restore that same session and fetch the profile name from the server.
     */
    @Test
    fun passwordSignInAndRestoreOverTheSameStores() = runBlocking {
        val first = repository()
        assertEquals(LoginResult.InvalidCredentials, first.passwordLogin(server, "anna", Password("falsch")))
        assertNull(store.read())

        val success = first.passwordLogin(server, "anna", Password("anna-passwort")) as LoginResult.Success
        assertEquals("@anna:piko.test", success.session.userId)
        assertEquals(success.session, store.read())
        assertTrue(first.sessionState.value is SessionState.SignedIn)

        val second = repository()
        assertEquals(RestoreResult.Restored(success.session), second.restoreSession())
        assertEquals("Anna", second.ownProfile().getOrThrow().displayName)
    }

    @Test
    fun aClientIsReusedOnlyForItsOwnHomeserver() = runBlocking {
        val holder = repository().holder
        val first = holder.clientFor(ClientTarget.Discover("https://piko.test"))
        assertSame(first, holder.clientFor(ClientTarget.Stored("https://piko.test/", "NATIVE")))
        assertNotSame(first, holder.clientFor(ClientTarget.Discover("https://anderswo.test")))
    }

    /**
     * The wait needs both firstSyncCompleted and a non-empty list, so an empty snapshot from
     * before the first sync does not end it. The invited room !spiele appears only among the
     * invitations, not among the rooms.
     */
    @Test
    fun roomListShowsJoinedRoomsAndTheInvitation() = runBlocking {
        val repository = signedIn()
        val rooms = repository.observeRooms().await { it.firstSyncCompleted && it.rooms.isNotEmpty() }
        assertEquals(listOf("Kaffeeklatsch"), rooms.rooms.map { it.displayName })
        val invitations = repository.observeInvitations().await { it.isNotEmpty() }
        assertEquals(listOf("!spiele:piko.test"), invitations.map { it.roomId })
        assertEquals("Ben", invitations.single().inviterName)
    }

    /**
     * Matching the text alone is not enough: the wait lasts until a message with that text reaches
     * SendState.Sent. last then picks the newest message with that text.
     */
    @Test
    fun sentTextAndReactionComeBackInTheTimeline() = runBlocking {
        val timeline = signedIn().openTimeline("!kaffee:piko.test").getOrThrow()
        val snapshots = timeline.snapshots()
        timeline.sendText("Ich backe einen Apfelkuchen!").getOrThrow()
        val text = MessageContent.Text("Ich backe einen Apfelkuchen!")
        val sent = snapshots.await { snapshot ->
            snapshot.messages.any { it.event.content == text && it.event.sendState == SendState.Sent }
        }.messages.last { it.event.content == text }.event
        assertTrue(sent.isOwn)

        // Returns null while the sent message is not in the snapshot, so the awaits below compare
        // with true and keep waiting in that case.
        fun reactions(snapshot: TimelineSnapshot) = snapshot.messages.firstOrNull { it.event.ref == sent.ref }?.event?.reactions
        // Toggling the same key twice first adds an own 🍰 reaction, then removes it and leaves an
        // empty reaction list.
        timeline.toggleReaction(sent.ref, "🍰").getOrThrow()
        snapshots.await { reactions(it)?.any { r -> r.key == "🍰" && r.isOwn } == true }
        timeline.toggleReaction(sent.ref, "🍰").getOrThrow()
        snapshots.await { reactions(it)?.isEmpty() == true }
        timeline.close()
    }

    @Test
    fun aPushFromASenderWithoutDisplayNameIsNamedByTheSendersLocalpart() {
        val item = NotificationItem(
            NotificationEvent.Timeline(TimelineEvent("\$k-2", "@ben:piko.test", 0u, TimelineEventContent.MessageLike(MessageLikeEventContent.Sticker))),
            NotificationSenderInfo(null, null),
            NotificationRoomInfo("Kaffeeklatsch", null, null, 2u, false, true, true),
            isNoisy = true,
            hasMention = false,
        )
        assertEquals("ben", item.toDomain(PushedEvent("!kaffee:piko.test", "\$k-2")).senderName)
    }
}

/**
 * Holds the session only in memory: read returns null until write is called, and again after
 * clear.
 */
private class MemorySessionStore : SessionStore {
    @Volatile private var session: MatrixSession? = null
    override suspend fun read() = session
    override suspend fun write(session: MatrixSession) { this.session = session }
    override suspend fun clear() { session = null }
}

/**
 * Only the depot room id is kept. order and hidden return a new empty flow on every call, and
 * their setters do nothing.
 */
private class MemoryPackPreferences : PackPreferences {
    private val depot = MutableStateFlow<String?>(null)
    override fun depotRoomId() = depot
    override fun order() = MutableStateFlow(emptyList<String>())
    override suspend fun setOrder(packIds: List<String>) = Unit
    override fun hidden() = MutableStateFlow(emptySet<String>())
    override suspend fun toggleHidden(stickerKey: String) = Unit
    override suspend fun setDepotRoomId(roomId: String?) { depot.value = roomId }
}
