package de.quavilin.pikopop

import android.content.Intent
import android.net.Uri
import de.quavilin.pikopop.feature.auth.LOGIN_SECRET_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SERVER_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SUBMIT_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_USER_FIELD_TAG
import java.io.File
import keystore.AndroidKeyStoreStandIn
import org.gallarel.rustcomponents.sdk.StandInHomeserver
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
        // The first sign-in offers the push set-up; it is skipped.
        click(await { find("Überspringen") })
        await { find("Kaffeeklatsch") }
    }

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
    fun thePushSetUpIsOfferedOnceAndNotAgainAfterARestart() {
        AppDriver().signedIn().controller.pause().stop().destroy()
        val restarted = AppDriver()
        restarted.await { find("Kaffeeklatsch") }
        restarted.settle()
        assertNull(restarted.find("Überspringen"))
    }

    @Test
    fun aLinkToSomeoneWithoutADirectChatSaysSoOnTheRoomList() {
        val app = AppDriver().signedIn()
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://matrix.to/#/@emil:piko.test")))
        assertNotNull(app.await { find("Es gibt noch keinen Chat mit @emil:piko.test") })
    }

    @Test
    fun aLinkToAnEventOpensItsRoomWithThatMessageOnScreen() {
        val app = AppDriver().signedIn()
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://matrix.to/#/!kaffeeklatsch:piko.test/\$kk-2?via=piko.test")))
        assertNotNull(app.await { find("Gern, um drei.") })
    }
}
