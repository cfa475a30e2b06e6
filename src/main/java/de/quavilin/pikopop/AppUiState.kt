package de.quavilin.pikopop

import de.quavilin.pikopop.core.matrix.link.DeepLinkDestination
import de.quavilin.pikopop.navigation.StartDestination
import de.quavilin.pikopop.shortcut.LauncherTarget

/**
 * The app-level state: where the app starts, and the pending links, shares and launcher actions still to be
 * acted on.
 */
data class AppUiState(
    val destination: StartDestination = StartDestination.Undecided,
    /** Whether the verification step is shown. */
    val showVerificationStep: Boolean = false,
    /** Whether verification has been offered. */
    val verificationOffered: Boolean = false,
    /** A deep link waiting to be opened. */
    val deepLink: DeepLinkDestination? = null,
    /** A share waiting for the user to choose a room. */
    val sharePrompt: SharePrompt? = null,
    /** The share staged for the chosen room. */
    val stagedShare: StagedShare? = null,
    /** A problem with a share, as a message to show once. */
    val shareProblem: String? = null,
    /** A launcher action waiting to be acted on. */
    val launcherTarget: LauncherTarget? = null,
)
