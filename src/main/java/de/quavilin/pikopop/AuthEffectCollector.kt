package de.quavilin.pikopop

import android.content.Context
import de.quavilin.pikopop.feature.auth.AuthEffect
import de.quavilin.pikopop.feature.auth.AuthViewModel
import de.quavilin.pikopop.feature.auth.CustomTabAuthorization
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects the sign-in screen's [AuthEffect]s.
 *
 * [AuthEffect.OpenAuthorizationPage] opens the page in a Custom Tab. If no browser can open it
 * (`false` from [CustomTabAuthorization.open]), the view model is told that no browser is available.
 */
internal class AuthEffectCollector(
    private val context: Context,
    private val toolbarColor: Int,
    private val dark: Boolean,
    private val viewModel: AuthViewModel,
) : FlowCollector<AuthEffect> {
    override suspend fun emit(value: AuthEffect) {
        // The && short-circuits, so a tab opens only for OpenAuthorizationPage, and every other
        // effect is ignored without touching the browser.
        if (value is AuthEffect.OpenAuthorizationPage &&
            !CustomTabAuthorization.open(context, value.url, toolbarColor, dark)
        ) {
            // Reached only when the Custom Tab could not be opened.
            viewModel.onNoBrowserAvailable()
        }
    }
}
