package de.quavilin.pikopop

import android.content.ComponentName
import android.content.IntentFilter
import de.quavilin.pikopop.feature.auth.LOGIN_SECRET_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SERVER_FIELD_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SUBMIT_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_USER_FIELD_TAG
import de.quavilin.pikopop.push.PikoPushService
import java.io.File
import keystore.AndroidKeyStoreStandIn
import org.gallarel.rustcomponents.sdk.Homeserver
import org.gallarel.rustcomponents.sdk.StandInHomeserver
import org.gallarel.rustcomponents.sdk.str
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.unifiedpush.android.connector.data.PushEndpoint

/** The app as it starts: sign-in, the room list, a room's timeline and switching push on, on the stand-in homeserver. */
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
    fun pushSwitchedOnRegistersAtTheDistributorAndItsEndpointBecomesAPusher() {
        val app = AppDriver().signedIn()
        val distributor = ComponentName("org.example.distributor", "org.example.distributor.Register")
        shadowOf(app.activity.packageManager).addReceiverIfNotPresent(distributor).exported = true
        shadowOf(app.activity.packageManager).addIntentFilterForReceiver(distributor, IntentFilter("org.unifiedpush.android.distributor.REGISTER"))
        app.click(app.await { find("Du", exact = true) })
        app.click(app.await { find("Benachrichtigungen", exact = true) })
        app.click(app.await { find("Push einschalten") })
        // The connector's REGISTER broadcast goes to the distributor, which then hands the endpoint to the service.
        app.await { find("richtet die Zustellung ein")?.takeIf {
            shadowOf(app.activity.application).broadcastIntents.any { it.action == "org.unifiedpush.android.distributor.REGISTER" && it.`package` == distributor.packageName }
        } }
        val endpoint = StandInHomeserver.baseUrl + "/up/anna"
        Robolectric.buildService(PikoPushService::class.java).create().get().onNewEndpoint(PushEndpoint(endpoint, null, false), "default")
        app.await { find("Push ist aktiv") }
        assertEquals(listOf(endpoint), Homeserver.read { accounts.values.flatMap { a -> a.pushers.map { it.str("pushkey") } } })
    }
}
