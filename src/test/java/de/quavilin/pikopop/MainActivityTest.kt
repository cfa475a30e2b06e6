package de.quavilin.pikopop

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsNode
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import de.quavilin.pikopop.core.matrix.model.SyncState
import de.quavilin.pikopop.core.matrix.sync.SyncManagerOwner
import de.quavilin.pikopop.feature.auth.LOGIN_SECRET_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SERVER_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SUBMIT_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_USER_FIELD_TAG
import de.quavilin.pikopop.push.CatchUpWorker
import java.io.File
import keystore.AndroidKeyStoreStandIn
import org.gallarel.rustcomponents.sdk.Client
import org.gallarel.rustcomponents.sdk.ClientBuilder
import org.gallarel.rustcomponents.sdk.LatestEventValue
import org.gallarel.rustcomponents.sdk.MessageType
import org.gallarel.rustcomponents.sdk.MsgLikeKind
import org.gallarel.rustcomponents.sdk.StandInHomeserver
import org.gallarel.rustcomponents.sdk.TimelineItemContent
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** The app as it starts: sign-in, the room list and a room's timeline, on the stand-in homeserver. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    companion object {
        /** Before the application builds its HTTP client, which then trusts the stand-in. */
        @BeforeClass @JvmStatic
        fun standIns() {
            StandInHomeserver.start()
            AndroidKeyStoreStandIn.install()
        }
    }

    @Before
    fun seed() = StandInHomeserver.reset(File(javaClass.getResource("/app-seed.json")!!.toURI()).path)

    /** Signs in as Anna with [password] through the password form. */
    private fun AppDriver.signIn(password: String) {
        type(await { findTag(LOGIN_SERVER_FIELD_TAG) }, StandInHomeserver.baseUrl!!.removePrefix("https://"))
        type(await { findTag(LOGIN_USER_FIELD_TAG) }, "anna")
        type(await { findTag(LOGIN_SECRET_FIELD_TAG) }, password)
        click(await { findTag(LOGIN_SUBMIT_TAG) })
    }

    private fun AppDriver.signedIn(): AppDriver = apply {
        signIn("anna-passwort")
        await<SemanticsNode> { find("Kaffeeklatsch") }
    }

    /** Ben, signed in on the stand-in from a device of his own. */
    private fun ben(): Client = ClientBuilder().homeserverUrl(StandInHomeserver.baseUrl!!).build().apply { login("ben", "ben-passwort", null, null) }

    @Test
    fun passwordSignInLandsOnTheRoomListAndAWrongPasswordIsRefused() {
        val app = AppDriver()
        app.signIn("falsch")
        app.await { find("Benutzername oder Passwort") }
        app.click(app.await { find("OK") })
        app.signedIn()
        assertNotNull(app.await { find("Wandergruppe") })
    }

    @Test
    fun aRoomOpensFromTheListAndASentTextShowsInItsTimeline() {
        val app = AppDriver().signedIn()
        app.click(app.await { find("Kaffeeklatsch") })
        // The list has gone and the room's own message shows.
        app.await { find("Wer bringt den Kuchen mit?")?.takeIf { find("Chat suchen") == null } }
        app.type(app.await { field() }, "Ich backe einen Apfelkuchen")
        app.click(app.await { find("Senden") })
        assertNotNull(app.await { find("Ich backe einen Apfelkuchen")?.takeIf { field()?.let { f -> it.id != f.id } ?: true } })
    }

    @Test
    fun aMessageSentWhileInTheBackgroundIsNotifiedByTheCatchUpWork() {
        val app = AppDriver().signedIn()
        shadowOf(app.activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.background()
        // The process lifecycle bridge stops the sync.
        val sync = ((app.activity.application as PikoPopApplication).repository as SyncManagerOwner).syncManager
        app.await { (!sync.hasRunningSession && sync.state.value == SyncState.Idle).takeIf { it } }
        val room = ben().getRoom("!kaffeeklatsch:piko.test")!!
        room.sendRaw("m.room.message", """{"msgtype":"m.text","body":"Hörst du mich im Hintergrund?"}""")
        app.await { room.latestEvent() as? LatestEventValue.Remote }
        WorkManager.getInstance(app.activity).enqueue(OneTimeWorkRequest.from(CatchUpWorker::class.java))
        val shade = shadowOf(app.activity.getSystemService(NotificationManager::class.java))
        app.await {
            shade.allNotifications.mapNotNull { NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(it) }.firstOrNull { style ->
                style.conversationTitle == "Kaffeeklatsch" && style.messages.any { "${it.person?.name}: ${it.text}" == "Ben: Hörst du mich im Hintergrund?" }
            }
        }
    }

    @Test
    fun aFileWhoseUploadFailedOfflineIsSentOnceByRetry() {
        val app = AppDriver().signedIn()
        app.click(app.await { find("Kaffeeklatsch") })
        val file = File(app.activity.cacheDir, "einkaufsliste.txt").apply { writeText("Mehl, Zucker, Äpfel") }
        StandInHomeserver.online = false
        app.click(app.await { find("Anhang hinzufügen") })
        app.click(app.await { find("Datei", exact = true) })
        val picker = app.await { shadowOf(app.activity).nextStartedActivityForResult }
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.click(app.await { find("Senden", exact = true) })
        // A file URI has no display name: the app names it datei.bin.
        app.await { find("datei.bin: error sending request") }
        StandInHomeserver.online = true
        app.click(app.await { find("Erneut versuchen") })
        val ben = ben()
        val room = ben.getRoom("!kaffeeklatsch:piko.test")!!
        val sent = app.await { ((((room.latestEvent() as? LatestEventValue.Remote)?.content as? TimelineItemContent.MsgLike)?.content?.kind as? MsgLikeKind.Message)?.content?.msgType as? MessageType.File)?.content }
        assertArrayEquals(file.readBytes(), ben.getMediaContent(sent.source))
        assertEquals(1uL, room.roomInfo().numUnreadMessages)
    }
}
