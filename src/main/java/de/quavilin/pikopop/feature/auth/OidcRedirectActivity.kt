package de.quavilin.pikopop.feature.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * Captures the OIDC return-leg VIEW intent for the `de.quavilin.pikopop:/oidc` scheme and
 * forwards it to `MainActivity` so it re-enters the running task.
 */
internal class OidcRedirectActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        forward(intent)
        // The deep-link carries no UI of its own; hand it to the app task and step out.
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        forward(intent)
        finish()
    }

    private fun forward(source: Intent?) {
        val data = source?.data ?: return
        // Only the exact scheme and path with no authority is forwarded; any other data is
        // dropped, and the activity still finishes.
        if (!OidcRedirect.isRedirect(data)) return

        val main = Intent(Intent.ACTION_VIEW).apply {
            setClassName(packageName, MAIN_ACTIVITY)
            this.data = data
            // CLEAR_TOP with SINGLE_TOP delivers the redirect to an existing MainActivity through
            // onNewIntent rather than stacking a second copy.
            addFlags(OidcRedirect.FORWARD_FLAGS)
        }
        startActivity(main)
    }

    private companion object {
        /** App-module component the return-leg intent is forwarded to, named by string. */
        const val MAIN_ACTIVITY = "de.quavilin.pikopop.MainActivity"
    }
}
