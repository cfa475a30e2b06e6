package de.quavilin.pikopop

import android.content.Intent
import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

import dagger.hilt.android.AndroidEntryPoint

import de.quavilin.pikopop.feature.auth.OidcRedirect
import de.quavilin.pikopop.push.NotificationTaps
import de.quavilin.pikopop.push.troubleshoot.TroubleshootTaps
import de.quavilin.pikopop.share.sharedIntentOf
import de.quavilin.pikopop.shortcut.LauncherTargets

import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    @Inject
    lateinit var notificationTaps: NotificationTaps

    @Inject
    lateinit var troubleshootTaps: TroubleshootTaps

    // Turns deep-link strings into arrivals; yields null when there is nothing to deliver.
    private val deepLinks = DeepLinkArrivals()

    // Listeners notified from onNewIntent, registered by IntentListener while it is composed.
    internal val listeners = mutableListOf<(Intent) -> Unit>()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // Mark launcher troubleshooting context, only on a first launch, not on re-creation.
        if (savedInstanceState == null) troubleshootTaps.consume(intent.action)
        // A notification tap that opened the app carries the tapped room; likewise consumed
        // only on a first launch.
        if (savedInstanceState == null) {
            notificationTaps.consume(intent.getStringExtra("de.quavilin.pikopop.extra.TAPPED_ROOM_ID"))
        }
        // A re-creation that kept the view-models (a configuration change) handed the intent's
        // redirect and link over already; after process death the new view-models need them again.
        val handedOver = lastNonConfigurationInstance != null
        setContent {
            // The newest OIDC redirect, seeded from the launch intent unless it was handed over
            // already, and updated by onNewIntent.
            val pendingRedirect = remember {
                mutableStateOf(redirectFrom(if (handedOver) null else intent))
            }
            // The newest deep-link arrival, seeded through the dedup unless it was handed over
            // already, and updated by onNewIntent.
            val deepLink = remember {
                mutableStateOf(deepLinks.next(deepLinkFrom(if (handedOver) null else intent)))
            }
            // The newest share intent, seeded from the launch intent and updated by onNewIntent.
            val sharedIntent = remember { mutableStateOf(sharedIntentOf(intent)) }
            // The newest launcher-shortcut action, kept only when it maps to a known target.
            val launcherShortcut = remember {
                // This stores the raw action string, not the resolved target.
                mutableStateOf(if (LauncherTargets.of(intent.action) != null) intent.action else null)
            }
            // Keep tracking intents delivered to the live Activity.
            IntentListener { delivered ->
                redirectFrom(delivered)?.let { pendingRedirect.value = it }
                // Only non-null results are written, so an intent with no deep link keeps the
                // previous arrival rather than clearing it. The same holds for the share and
                // shortcut updates below.
                deepLinks.next(deepLinkFrom(delivered))?.let { deepLink.value = it }
                sharedIntentOf(delivered)?.let { sharedIntent.value = it }
                if (LauncherTargets.of(delivered.action) != null) launcherShortcut.value = delivered.action
            }
            PikoPopApp(
                pendingRedirect = pendingRedirect.value,
                deepLink = deepLink.value,
                sharedIntent = sharedIntent.value,
                launcherShortcut = launcherShortcut.value,
            )
        }
    }

    /** The intent's data as a string when it is an OIDC redirect, otherwise null. */
    private fun redirectFrom(source: Intent?): String? {
        return source?.data
            ?.takeIf { OidcRedirect.isRedirect(it) }
            ?.toString()
    }

    private fun deepLinkFrom(source: Intent?): String? {
        // Only a VIEW intent with data that is not an OIDC redirect counts as a deep link.
        val source = source ?: return null
        val data = source.data ?: return null
        // The redirect check runs before the action check, so an OIDC redirect sent as VIEW goes
        // only to pendingRedirect and is never also handled as a deep link.
        if (OidcRedirect.isRedirect(data)) return null
        if (source.action != Intent.ACTION_VIEW) return null
        return data.toString()
    }

    /**
     * Subscribes [onIntent] to intents delivered to the Activity while this is composed; the
     * listener is removed when composition leaves.
     */
    @Composable
    private fun IntentListener(onIntent: (Intent) -> Unit) {
        // The Unit key registers the listener once per entry into composition, not again on every
        // recomposition.
        DisposableEffect(Unit) {
            listeners += onIntent
            onDispose { listeners -= onIntent }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Makes later reads of intent return this delivery instead of the launch intent.
        setIntent(intent)
        troubleshootTaps.consume(intent.action)
        // There is no savedInstanceState guard here, because each onNewIntent is a new delivery,
        // never a re-creation.
        notificationTaps.consume(intent.getStringExtra("de.quavilin.pikopop.extra.TAPPED_ROOM_ID"))
        // Only listeners composed at this moment see the intent. Without one, it reaches just the
        // tap consumers above and getIntent.
        for (listener in listeners) listener(intent)
    }
}
