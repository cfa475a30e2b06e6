package de.quavilin.pikopop

import de.quavilin.pikopop.share.SharedIntent

internal class SharedIntentHandler(private val sharedIntent: SharedIntent?, private val appState: AppStateViewModel) {
    /**
     * Hands a share intent's payload, if any, to the view model.
     */
    fun run() {
        // Without a captured share intent, the view model is never called.
        val intent = sharedIntent ?: return
        appState.onShare(intent.action, intent.mimeType, intent.text, intent.uris)
    }
}
