package de.quavilin.pikopop

/**
 * Hands the launcher action the activity captured, if any, to the view model.
 */
internal class LauncherActionHandler(private val launcherAction: String?, private val appState: AppStateViewModel) {
    /**
     * Does nothing when no action was captured; the string is passed on unchanged.
     */
    fun run() {
        launcherAction?.let { appState.onLauncherAction(it) }
    }
}
