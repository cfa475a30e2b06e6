/*
 * Drives MainActivity under Robolectric with native graphics through AppDriver, whose await polls
 * a lambda until it yields a non-null node or value, and checks both what the screens show and
 * what StandInHomeserver holds, read through Homeserver.read. The server starts once for the class
 * and its data is replaced from app-seed.json before each test, so every test meets the same
 * accounts and rooms. Nearly every test first calls signedIn, which signs in through the form and
 * skips the push offer. ben() builds a second client directly with ClientBuilder to act as the
 * other side of a conversation.
 */
package de.quavilin.pikopop

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import de.quavilin.pikopop.chatbackground.chatBackgroundKindTag
import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.matrix.rust.RustMatrixRepository
import de.quavilin.pikopop.core.matrix.rust.toDomain
import de.quavilin.pikopop.feature.auth.LOGIN_SECRET_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SERVER_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SUBMIT_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_USER_FIELD_TAG
import de.quavilin.pikopop.push.CatchUpWorker
import de.quavilin.pikopop.push.PikoPushService
import java.io.File
import keystore.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.matrix.rustcomponents.sdk.Client
import org.matrix.rustcomponents.sdk.ClientBuilder
import org.matrix.rustcomponents.sdk.Homeserver
import org.matrix.rustcomponents.sdk.LatestEventValue
import org.matrix.rustcomponents.sdk.MessageType
import org.matrix.rustcomponents.sdk.MsgLikeKind
import org.matrix.rustcomponents.sdk.StandInHomeserver
import org.matrix.rustcomponents.sdk.TimelineItemContent
import org.matrix.rustcomponents.sdk.str
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.unifiedpush.android.connector.data.PushEndpoint

/**
 * The app on the stand-in homeserver, from MainActivity: sign-in, the first-run push set-up, the room
 * list, a room's timeline, a picked image, the sticker maker, the photo background's brightness, a new
 * recovery key copied, switching push on, deep links and a failed upload retried; and the catch-up work in
 * a process that MainActivity didn't start.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    companion object {
        /** Before the application builds its HTTP client, which then trusts the stand-in. */
        @BeforeClass @JvmStatic
        fun standIns() {
            // One server for the whole class; tests do not restart it, they only reset its data in
            // seed.
            StandInHomeserver.start()
            AndroidKeyStoreStandIn.install()
        }
    }

    /**
     * Before each test the server's data is replaced from the app-seed.json resource, so what an
     * earlier test wrote does not carry over; the resource has to lie on the file system, since
     * File cannot be built from a URI that points into a jar.
     */
    @Before
    fun seed() = StandInHomeserver.reset(File(javaClass.getResource("/app-seed.json")!!.toURI()).path)

    /** Signs in as Anna with [password] through the password form. */
    private fun AppDriver.signIn(password: String) {
        // The scheme is stripped, so the field gets the bare address as a user would type it.
        type(await { findTag(LOGIN_SERVER_FIELD_TAG) }, StandInHomeserver.baseUrl!!.removePrefix("https://"))
        type(await { findTag(LOGIN_USER_FIELD_TAG) }, "anna")
        type(await { findTag(LOGIN_SECRET_FIELD_TAG) }, password)
        // No wait follows the click: callers await whatever the next screen shows, the error
        // dialog for a wrong password or the push offer in signedIn.
        click(await { findTag(LOGIN_SUBMIT_TAG) })
    }

    /**
     * Returns the same driver once the room list shows Kaffeeklatsch, so tests can chain
     * AppDriver().signedIn() and start from the list.
     */
    private fun AppDriver.signedIn(): AppDriver = apply {
        signIn("anna-passwort")
        // The first sign-in offers the push set-up; it is skipped.
        click(await { find("Überspringen") })
        // Waiting for a seeded room name shows the list has loaded, not merely that the offer
        // closed.
        await<SemanticsNode> { find("Kaffeeklatsch") }
    }

    /** Ben, signed in on the stand-in from a device of his own. */
    private fun ben(): Client = ClientBuilder().homeserverUrl(StandInHomeserver.baseUrl!!).build().apply { login("ben", "ben-passwort", null, null) }

    @Test
    fun passwordSignInLandsOnTheRoomListAndAWrongPasswordIsRefused() {
        val app = AppDriver()
        app.signIn("falsch")
        app.await { find("Benutzername oder Passwort") }
        // Dismissing the dialog must leave the form usable, since signedIn then types into the
        // same fields again and has to succeed.
        app.click(app.await { find("OK") })
        app.signedIn()
        // Wandergruppe is a second seeded room; finding it shows the list holds more than the room
        // signedIn waited for.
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
        // Right after sending, the input may still hold the typed text, so a match only counts
        // when it is a node other than the input field, or when no input field is found.
        assertNotNull(app.await { find("Ich backe einen Apfelkuchen")?.takeIf { field()?.let { f -> it.id != f.id } ?: true } })
    }

    @Test
    fun pushSwitchedOnRegistersAtTheDistributorAndItsEndpointBecomesAPusher() {
        val app = AppDriver().signedIn()
        // A receiver for the UnifiedPush REGISTER action is made known to the package manager,
        // exported, so the push connector finds exactly this distributor to address.
        val distributor = ComponentName("org.example.distributor", "org.example.distributor.Register")
        shadowOf(app.activity.packageManager).addReceiverIfNotPresent(distributor).exported = true
        shadowOf(app.activity.packageManager).addIntentFilterForReceiver(distributor, IntentFilter("org.unifiedpush.android.distributor.REGISTER"))
        app.click(app.await { find("Du", exact = true) })
        app.click(app.await { find("Benachrichtigungen", exact = true) })
        app.click(app.await { find("Push einschalten") })
        // The connector's REGISTER broadcast goes to the distributor, which then hands the endpoint to the service.
        app.await { find("richtet die Zustellung ein")?.takeIf {
            // The wait ends only once the screen reports set-up in progress and a REGISTER
            // broadcast went to the distributor's package; no distributor code runs, so the
            // endpoint is handed over by hand below.
            shadowOf(app.activity.application).broadcastIntents.any { it.action == "org.unifiedpush.android.distributor.REGISTER" && it.`package` == distributor.packageName }
        } }
        val endpoint = StandInHomeserver.baseUrl + "/up/anna"
        // Takes the distributor's part: Robolectric creates PikoPushService and onNewEndpoint
        // receives the endpoint for the instance "default", which the app must then register with
        // the server as a pusher.
        Robolectric.buildService(PikoPushService::class.java).create().get().onNewEndpoint(PushEndpoint(endpoint, null, false), "default")
        app.await { find("Push ist aktiv") }
        // Pushkeys of every pusher of every account are collected, so equality with a one-element
        // list also shows no second or duplicate pusher was registered.
        assertEquals(listOf(endpoint), Homeserver.read { accounts.values.flatMap { a -> a.pushers.map { it.str("pushkey") } } })
    }

    /** Answers the system photo picker with a 200 px image drawn by [draw], written to a file. */
    private fun AppDriver.pick(draw: Canvas.() -> Unit) {
        // The image is written into the activity's filesDir and handed back as a file URI, which
        // the app has to open itself.
        val picked = File(activity.filesDir, "bild.png")
        val image = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { Canvas(this).draw() }
        picked.outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the activity-for-result started most recently, so pick must follow the tap that
        // opened the picker; without such a start there is nothing to answer.
        shadowOf(activity).run { receiveResult(nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked))) }
    }

    @Test
    fun anImagePickedFromTheGalleryIsSentAsAnImage() {
        val app = AppDriver().signedIn()
        app.click(app.await<SemanticsNode> { find("Kaffeeklatsch") })
        app.click(app.await { find("Anhang hinzufügen") })
        app.click(app.await { find("Galerie", exact = true) })
        app.pick { drawColor(Color.RED) }
        app.await { find("Bild an Kaffeeklatsch senden?") }
        app.click(app.await { find("Senden", exact = true) })
        // The chat title stays on screen throughout, so the takeIf keeps the wait going until the
        // server holds an m.image event in the room.
        app.await { find("Kaffeeklatsch")?.takeIf { Homeserver.read { room("!kaffeeklatsch:piko.test").events.any { it.content.str("msgtype") == "m.image" } } } }
    }

    @Test
    fun theStickerMakerRemovesTheWhiteAroundADisc() {
        val app = AppDriver().signedIn()
        app.click(app.await { find("Sticker", exact = true) })
        app.click(app.await { find("Neuen Sticker") })
        app.pick {
            // White 200 px square with a red disc of radius 60 at its centre: the corner (0, 0) is
            // about 141 px from the centre, well outside the disc, while the centre pixel lies
            // inside it.
            drawColor(Color.WHITE)
            drawCircle(100f, 100f, 60f, Paint().apply { color = Color.RED })
        }
        // The option's switch, on once the background is gone.
        fun removal() = app.find("Hintergrund entfernen,")?.children?.last()
        // removal() finds the option row by the start of its text and takes its last child as the
        // switch; the click goes to that node.
        app.click(app.await { removal() })
        app.await { removal()?.takeIf { it.config[SemanticsProperties.ToggleableState] == ToggleableState.On } }
        app.type(app.await { field() }, "scheibe")
        app.click(app.await { find("Als Sticker speichern") })
        app.await { find("Sticker-Regal") }
        // The most recent entry of the server's media is taken as the sticker just uploaded and
        // decoded back into a bitmap.
        val sticker = Homeserver.read { media.values.last().bytes }.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        val middle = sticker.getPixel(sticker.width / 2, sticker.height / 2)
        // A removed background shows as a fully transparent corner pixel.
        assertEquals(0, Color.alpha(sticker.getPixel(0, 0)))
        // The centre must stay opaque and clearly red; thresholds, red above 200 and green below
        // 80, are used rather than exact values, so small colour shifts from cutting out and
        // encoding still pass.
        assertTrue(Color.alpha(middle) == 255 && Color.red(middle) > 200 && Color.green(middle) < 80)
    }

    @Test
    fun aBrightnessSetInOneStepIsTheOneSavedForThePhotoBackground() {
        val app = AppDriver().signedIn()
        app.click(app.await { find("Du", exact = true) })
        app.click(app.await { find("Erscheinungsbild") })
        app.click(app.await { find("Chat-Hintergrund", exact = true) })
        app.click(app.await { findTag(chatBackgroundKindTag(ChatBackgroundKind.Photo)) })
        app.pick { drawColor(Color.BLUE) }
        fun slider() = app.nodes().firstOrNull { it.config.getOrNull(SemanticsActions.SetProgress) != null }
        // An accessibility service sets the value and ends the change in one step.
        app.await { slider() }.config[SemanticsActions.SetProgress].action!!(0.3f)
        // settle lets pending work and recomposition finish before the screen is left, so the
        // value read back later comes from what was saved.
        app.settle()
        app.click(app.await { find("Zurück", exact = true) })
        app.click(app.await { find("Chat-Hintergrund", exact = true) })
        // The screen is left and opened again, so the slider's current value must come from the
        // saved setting; 0.001 absorbs float rounding.
        assertEquals(0.3f, app.await { slider() }.config[SemanticsProperties.ProgressBarRangeInfo].current, 0.001f)
    }

    @Test
    fun aNewRecoveryKeyGoesToTheClipboardMarkedSensitive() {
        val app = AppDriver().signedIn()
        app.click(app.await { find("Du", exact = true) })
        app.click(app.await { find("Sicherheit", exact = true) })
        app.click(app.await { find("Schlüssel-Backup") })
        app.click(app.await { find("Neuer Schlüssel erzeugen") })
        app.click(app.await { find("Kopieren", exact = true) })
        // primaryClip stays null until the copy reaches the clipboard, so await returns the first
        // clip set.
        val clip = app.await { app.activity.getSystemService(ClipboardManager::class.java)!!.primaryClip }
        // EXTRA_IS_SENSITIVE in the description's extras is the platform flag asking the system to
        // hide the content in clipboard previews; missing extras make the comparison false and the
        // test fail.
        assertTrue(clip.description.extras?.getBoolean(ClipDescription.EXTRA_IS_SENSITIVE) == true)
    }

    @Test
    fun thePushSetUpIsOfferedOnceAndNotAgainAfterARestart() {
        // The first activity goes through pause, stop and destroy in the same process, so only
        // what the app stored can tell the new one that the offer was already dealt with.
        AppDriver().signedIn().controller.pause().stop().destroy()
        val restarted = AppDriver()
        restarted.await<SemanticsNode> { find("Kaffeeklatsch") }
        // settle gives the new screen time to show a late offer before its absence is checked;
        // right after the list appears it could still be on its way.
        restarted.settle()
        assertNull(restarted.find("Überspringen"))
    }

    @Test
    fun aLinkToSomeoneWithoutADirectChatSaysSoOnTheRoomList() {
        val app = AppDriver().signedIn()
        // newIntent hands the link to the running activity, as when a link is opened while the app
        // is in front.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://matrix.to/#/@emil:piko.test")))
        assertNotNull(app.await { find("Es gibt noch keinen Chat mit @emil:piko.test") })
    }

    @Test
    fun aLinkToAnEventOpensItsRoomWithThatMessageOnScreen() {
        val app = AppDriver().signedIn()
        // The backslash keeps Kotlin from reading $kk-2 as a template; the link names both room
        // and event, and the wait ends when that event's text is on screen.
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://matrix.to/#/!kaffeeklatsch:piko.test/\$kk-2?via=piko.test")))
        assertNotNull(app.await { find("Gern, um drei.") })
    }

    @Test
    fun aLinkOpensItsRoomOnceAndNotAgainWhenTheScreenTurnsButAgainAfterTheProcessDied() {
        // The activity from signedIn is destroyed first, so only the one built from the link below
        // is live.
        val app = AppDriver().signedIn().apply { controller.pause().stop().destroy() }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://matrix.to/#/!kaffeeklatsch:piko.test/\$kk-2?via=piko.test"))
        // This time the link comes as the launch intent of a new activity rather than through
        // newIntent.
        val opened = Robolectric.buildActivity(MainActivity::class.java, link).setup()
        app.await { find("Gern, um drei.") }
        app.click(app.await { find("Zurück") })
        app.await { find("Wandergruppe") }
        // recreate keeps the activity's view-models across the change, so a link already handled
        // must not open the room again.
        opened.recreate()
        // await throws when the node never appears; its failure here means the room stayed closed.
        assertTrue(runCatching { app.await(3) { find("Gern, um drei.") } }.isFailure)
        // After process death the activity comes back from its saved state with new view-models.
        val saved = Bundle().also { opened.saveInstanceState(it) }
        opened.pause().stop().destroy()
        // setup(saved) starts a fresh activity from the Bundle; since the room opens again, the
        // mark that the link was handled must not travel in the saved state.
        Robolectric.buildActivity(MainActivity::class.java, link).setup(saved)
        assertNotNull(app.await { find("Gern, um drei.") })
    }

    @Test
    fun theCatchUpWorkInAProcessWithoutTheAppNotifiesAMissedMessageOnceASessionIsStored() {
        // Only the application runs, as when WorkManager starts the process; MainActivity never opens.
        val app = AppDriver(startActivity = false)
        // With no activity running, the application itself is the context WorkManager, permissions
        // and the notification shade are taken from.
        val context = RuntimeEnvironment.getApplication() as PikoPopApplication
        // POST_NOTIFICATIONS is a runtime permission; it is granted so the worker's notification
        // can be posted at all.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val shade = shadowOf(context.getSystemService(NotificationManager::class.java))
        val work = WorkManager.getInstance(context)
        // Each call enqueues a fresh one-time CatchUpWorker and waits until its state is finished;
        // SUCCEEDED, FAILED and CANCELLED all end the wait, so the assert on the returned state
        // decides.
        fun catchUp(): WorkInfo.State {
            val request = OneTimeWorkRequest.from(CatchUpWorker::class.java).also { work.enqueue(it) }
            return app.await { work.getWorkInfoById(request.id).get()?.state?.takeIf { it.isFinished } }
        }
        // Signed out, the work ends without a notification.
        assertEquals(WorkInfo.State.SUCCEEDED, catchUp())
        assertTrue(shade.allNotifications.isEmpty())
        // As an earlier process left it: Anna signed in on this device, synced once, her session stored.
        val anna = ClientBuilder().homeserverUrl(StandInHomeserver.baseUrl!!).build().apply { login("anna", "anna-passwort", null, null) }
        anna.syncService().finish().apply { start(); stop() }
        // The session goes through the app's own repository, cast to RustMatrixRepository, so the
        // worker finds it where the app would have stored it; runBlocking because write suspends.
        runBlocking { (context.repository as RustMatrixRepository).sessionStore.write(anna.session().toDomain()) }
        val room = ben().getRoom("!kaffeeklatsch:piko.test")!!
        // Sent from the ben account's client, so the anna session has an unseen message from
        // someone else to catch up on.
        room.sendRaw("m.room.message", """{"msgtype":"m.text","body":"Hörst du mich im Hintergrund?"}""")
        // A Remote latest event means the server holds the message, so the catch-up cannot run
        // before it exists.
        app.await { room.latestEvent() as? LatestEventValue.Remote }
        assertEquals(WorkInfo.State.SUCCEEDED, catchUp())
        // The notification is matched through its MessagingStyle: room name as conversation title
        // and one message that reads as sender name, colon, space, text.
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
        // Offline before the attachment is chosen, so the upload's first attempt fails.
        StandInHomeserver.online = false
        app.click(app.await { find("Anhang hinzufügen") })
        app.click(app.await { find("Datei", exact = true) })
        // The picker's intent is awaited, since the attachment menu starts it only after the tap.
        val picker = app.await { shadowOf(app.activity).nextStartedActivityForResult }
        shadowOf(app.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        app.click(app.await { find("Senden", exact = true) })
        // A file URI has no display name: the app names it datei.bin.
        app.await { find("datei.bin: error sending request") }
        StandInHomeserver.online = true
        // Back online before the retry, so the same file goes out on this attempt.
        app.click(app.await { find("Erneut versuchen") })
        val ben = ben()
        val room = ben.getRoom("!kaffeeklatsch:piko.test")!!
        // Unwraps the latest event as the ben client sees it down to file content; any step that
        // doesn't match gives null and await keeps polling, so a text or other latest event never
        // ends the wait.
        val sent = app.await { ((((room.latestEvent() as? LatestEventValue.Remote)?.content as? TimelineItemContent.MsgLike)?.content?.kind as? MsgLikeKind.Message)?.content?.msgType as? MessageType.File)?.content }
        // Downloads the media by its source and compares every byte with the local file.
        assertArrayEquals(file.readBytes(), ben.getMediaContent(sent.source))
        // Exactly one m.file event: the failed attempt left nothing on the server and the retry
        // did not send twice.
        assertEquals(1, Homeserver.read { room("!kaffeeklatsch:piko.test").events.count { it.content.str("msgtype") == "m.file" } })
    }
}
