package de.quavilin.pikopop

import android.content.Intent
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import de.quavilin.pikopop.feature.auth.LOGIN_CONTINUE_TAG
import de.quavilin.pikopop.feature.auth.LOGIN_SERVER_FIELD_TAG
import de.quavilin.pikopop.feature.security.VERIFICATION_SCREEN_TAG
import java.io.File
import keystore.AndroidKeyStoreStandIn
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.matrix.rustcomponents.sdk.StandInHomeserver
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start (`mvn -B test -Dtest=PikoPopStart`, not part of the test run): the stand-in
 * homeserver on the seed file (`pikopop.standin.seed`, default stubs/seed.json), MainActivity under
 * Robolectric, and a screenshot of each screen reached in target/screens/. The user
 * (`pikopop.start.user`, default anna) signs in on the stand-in's sign-in page, as in a browser.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp-xhdpi")
class PikoPopStart {
    companion object {
        @BeforeClass @JvmStatic
        fun standIns() {
            StandInHomeserver.start()
            AndroidKeyStoreStandIn.install()
        }
    }

    private val screens = File("target/screens")

    @Test
    fun run() {
        val user = System.getProperty("pikopop.start.user") ?: "anna"
        val app = AppDriver()
        var shot = 0
        fun screen(name: String) = app.screenshot(File(screens, "%02d-%s.png".format(++shot, name)))

        screen("anmeldung")
        app.type(app.await { findTag(LOGIN_SERVER_FIELD_TAG) }, StandInHomeserver.baseUrl!!.removePrefix("https://"))
        app.await { find("Erreichbar") }
        screen("homeserver")
        app.click(app.await { findTag(LOGIN_CONTINUE_TAG) })

        // The browser's part: the sign-in page of the stand-in, answered with the seed account.
        val page = shadowOf(ApplicationProvider.getApplicationContext<PikoPopApplication>()).nextStartedActivity.data!!
        val answer = OkHttpClient.Builder().followRedirects(false).build().newCall(
            Request.Builder().url(page.toString().substringBefore('?')).post(
                FormBody.Builder().add("state", page.getQueryParameter("state")!!).add("username", user)
                    .add("password", "$user-passwort").add("action", "allow").build(),
            ).build(),
        ).execute()
        app.controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(answer.header("Location"))))

        // After signing in an unverified session may be asked to verify first; that step is put off.
        app.await(60) { findTag(VERIFICATION_SCREEN_TAG) ?: find("Überspringen") }
        app.findTag(VERIFICATION_SCREEN_TAG)?.let {
            screen("verifizierung")
            app.click(app.await { find("\u2190") })
        }
        // Then the push set-up is offered on this first start; it is skipped.
        val skip = app.await { find("Überspringen") }
        screen("einrichtung")
        app.click(skip)
        val room = app.await { find("Kaffeeklatsch") }
        screen("chats")
        app.click(room)
        app.await { find("Nachricht an") }
        screen("chat")
        app.click(app.await { find("Zurück") })
        for (tab in listOf("Sticker", "Du")) {
            app.click(app.await { find(tab, exact = true) })
            screen(tab.lowercase())
        }
    }
}
