package de.quavilin.pikopop.feature.auth

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent

/** Öffnet Autorisierungsseiten in einem Custom-Tab. */
object CustomTabAuthorization {
    /**
     * Startet einen Chrome-Custom-Tab.
     *
     * @param context Kontext für die Start-Intention.
     * @param url Autorisierungs-URL; muss https sein.
     * @param toolbarColor ARGB-Farbe der Browser-Symbolleiste.
     * @param dark `true` für den dunklen Browser-Farbschema-Modus.
     * @return `true` wenn die UI des Custom-Tabs startete.
     */
    fun open(context: Context, url: String, toolbarColor: Int, dark: Boolean): Boolean {
        return try {
            // URL bar hiding is off, so the address stays visible while scrolling.
            val intent = CustomTabsIntent.Builder()
                .setShowTitle(true)
                .setUrlBarHidingEnabled(false)
                .setColorScheme(colorScheme(dark))
                .setDefaultColorSchemeParams(
                    CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColor).build(),
                )
                .build()
            // Validation runs inside the try, but only ActivityNotFoundException is caught. A
            // non-https URL throws IllegalArgumentException to the caller instead of returning
            // false.
            intent.launchUrl(context, toValidatedUri(url))
            true
        } catch (_: ActivityNotFoundException) {
            // No activity on the device can open the URL.
            false
        }
    }

    private fun toValidatedUri(url: String): Uri {
        val candidate = Uri.parse(url)
        // A URL without a scheme has a null scheme and is rejected here too.
        require(candidate.scheme == "https") { "die Autorisierungs-URL muss https sein" }
        return candidate
    }

    @Suppress("DEPRECATION")
    fun colorScheme(dark: Boolean): Int =
        if (dark) CustomTabsIntent.COLOR_SCHEME_DARK else CustomTabsIntent.COLOR_SCHEME_LIGHT
}
