package de.quavilin.pikopop

/**
 * Hands the URL of the deep link the activity captured, if any, to the view model.
 */
internal class DeepLinkHandler(private val deepLink: DeepLinkArrival?, private val appState: AppStateViewModel) {
    /**
     * Does nothing when no deep link was captured; only its URL is passed on.
     */
    fun run() {
        deepLink?.let { appState.onDeepLink(it.url) }
    }
}
