package de.quavilin.pikopop

import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.SecurityRepository
import de.quavilin.pikopop.core.matrix.SessionRepository
import de.quavilin.pikopop.core.matrix.link.DeepLinkDestination
import de.quavilin.pikopop.core.matrix.link.DeepLinkRouting
import de.quavilin.pikopop.core.matrix.link.IncomingShare
import de.quavilin.pikopop.core.matrix.link.IncomingShares
import de.quavilin.pikopop.core.matrix.link.MatrixLink
import de.quavilin.pikopop.core.matrix.link.MatrixToLink
import de.quavilin.pikopop.core.matrix.model.SessionState
import de.quavilin.pikopop.core.matrix.model.SessionVerificationStatus
import de.quavilin.pikopop.core.matrix.room.RoomListReadiness
import de.quavilin.pikopop.navigation.StartDestination
import de.quavilin.pikopop.navigation.StartupRouter
import de.quavilin.pikopop.shortcut.LauncherTargets

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update

/**
 * Derives top‑level navigation state from the session, security and room repositories.
 */
class AppStatePresenter(
    private val sessionRepository: SessionRepository,
    private val roomRepository: RoomRepository,
    private val securityRepository: SecurityRepository,
    private val logout: LogoutUseCase,
    private val scope: CoroutineScope,
) {

    internal val states = MutableStateFlow(AppUiState())

    val state: StateFlow<AppUiState> = states.asStateFlow()

    /** The latest intent, held until the session is signed in enough to resolve it. */
    private var pendingLink: MatrixLink? = null
    private var pendingShare: IncomingShare? = null

    /** Follows the account's rooms while a share waits for the picker's answer. */
    private var followedRoomsForShare: Job? = null

    /** The latest verification status seen, so entering chats can offer the prompt. */
    @Volatile
    private var securitySession: SessionVerificationStatus? = null

    init {
        scope.launch {
            sessionRepository.sessionState.collect { session ->
                val destination = StartupRouter.destinationFor(session)
                states.update {
                    // Staying on chats keeps verificationOffered, so repeated session emissions do
                    // not re-arm the prompt.
                    if (destination == StartDestination.Chats) {
                        val entered = it.copy(destination = destination)
                        if (!entered.verificationOffered && securitySession == SessionVerificationStatus.Unverified) {
                            entered.copy(showVerificationStep = true, verificationOffered = true)
                        } else {
                            entered
                        }
                    } else {
                        // Leaving the chats destination ends any verification prompt.
                        it.copy(destination = destination, showVerificationStep = false, verificationOffered = false)
                    }
                }
                // The destination is published before pending intents are resolved, so the UI is
                // on chats when a deep link or share prompt appears.
                if (destination == StartDestination.Chats) {
                    // Resolving a link waits for the first sync: it runs on its own, so later
                    // session changes are not held up, and its failures are swallowed.
                    scope.launch { runCatching { resolvePendingLink() } }
                    resolvePendingShare()
                }
            }
        }
        scope.launch {
            securityRepository.observeSecurityState().collect { security ->
                securitySession = security.session
                // Once per session: no re-prompt after a decline, no re-prompt after an
                // outside verification completed while the prompt was up, and nothing
                // while not on the chats destination.
                states.update { current ->
                    if (
                        current.destination == StartDestination.Chats &&
                        !current.verificationOffered &&
                        security.session == SessionVerificationStatus.Unverified
                    ) {
                        current.copy(showVerificationStep = true, verificationOffered = true)
                    } else {
                        current
                    }
                }
            }
        }
        scope.launch { sessionRepository.restoreSession() }
    }

    fun onDeepLink(url: String) {
        // A new link replaces any link still pending.
        pendingLink = MatrixToLink.parse(url)
        // Failures while resolving are swallowed.
        scope.launch { runCatching { resolvePendingLink() } }
    }

    fun onDeepLinkHandled() {
        // The handled link was cleared when it was published; a link pending now is newer.
        states.update { it.copy(deepLink = null) }
    }

    /**
     * Resolves the pending deep link once there is something to resolve it against.
     *
     * A signed-out session gets [DeepLinkDestination.SignInFirst] and keeps the link
     * pending until it is signed in.
     */
    private suspend fun resolvePendingLink() {
        val link = pendingLink ?: return
        if (link == MatrixLink.Unknown) {
            // Not a recognised link; it is dropped.
            pendingLink = null
            // Publishing Nothing still gives the UI a destination to act on and then clear.
            states.update { it.copy(deepLink = DeepLinkDestination.Nothing) }
            return
        }
        if (sessionRepository.sessionState.value !is SessionState.SignedIn) {
            states.update { it.copy(deepLink = DeepLinkDestination.SignInFirst) }
            return
        }
        // Waits for the first sync so the link resolves against a complete room list.
        val snapshot = RoomListReadiness.settling(roomRepository.observeRooms())
            .first { it.firstSyncCompleted }
        // The link is cleared only after the room list settles. A link that got SignInFirst stays
        // here until the session reaches the chats destination. A newer link that arrived
        // meanwhile is left to its own resolution.
        if (pendingLink !== link) return
        pendingLink = null
        states.update { current ->
            current.copy(
                deepLink = DeepLinkRouting.destinationFor(link, signedIn = true, rooms = snapshot.rooms),
            )
        }
    }

    fun onShare(action: String?, mimeType: String?, text: String?, uris: List<String?>) {
        when (val share = IncomingShares.of(action, mimeType, text, uris)) {
            IncomingShare.Nothing -> Unit
            is IncomingShare.Unsupported -> states.update { it.copy(shareProblem = share.message) }
            else -> {
                // A newer share replaces any share still waiting to be resolved.
                pendingShare = share
                // Failures while resolving are swallowed.
                runCatching { resolvePendingShare() }
            }
        }
    }

    fun onShareRoomChosen(roomId: String) {
        // The share comes from the open prompt, not pendingShare, so a choice that arrives after
        // the prompt closed does nothing.
        val share = states.value.sharePrompt?.share ?: return
        pendingShare = null
        stopFollowingRoomsForShare()
        states.update {
            it.copy(sharePrompt = null, stagedShare = StagedShare(roomId, share))
        }
    }

    fun onShareQueryChanged(query: String) {
        states.update { current ->
            val prompt = current.sharePrompt ?: return
            current.copy(sharePrompt = prompt.copy(query = query))
        }
    }

    fun onShareAbandoned() {
        pendingShare = null
        stopFollowingRoomsForShare()
        states.update { it.copy(sharePrompt = null) }
    }

    fun onStagedShareHandled() {
        states.update { it.copy(stagedShare = null) }
    }

    /**
     * The picker came up empty or its observation broke before a room was chosen.
     *
     * The prompt closes and the problem is shown to the user.
     */
    fun onShareProblem(reason: String) {
        pendingShare = null
        stopFollowingRoomsForShare()
        states.update { it.copy(sharePrompt = null, shareProblem = reason) }
    }

    fun onShareProblemDismissed() {
        states.update { it.copy(shareProblem = null) }
    }

    /**
     * Resolves the pending share once there is something to resolve it against.
     *
     * Without a signed-in session the share stays pending. Once signed in, the picker
     * opens and the account's rooms are followed over time, so an account that is
     * still loading shows up in the picker as it arrives.
     */
    private fun resolvePendingShare() {
        val share = pendingShare ?: return
        if (sessionRepository.sessionState.value !is SessionState.SignedIn) return
        // The same share already being followed needs no new prompt.
        if (states.value.sharePrompt?.share == share && followedRoomsForShare?.isActive == true) return
        // Cancelling first keeps two collectors from writing rooms into the same prompt.
        followedRoomsForShare?.cancel()
        states.update { it.copy(sharePrompt = SharePrompt(share)) }
        followedRoomsForShare = scope.launch {
            RoomListReadiness.settling(roomRepository.observeRooms()).collect { snapshot ->
                // Keeps the picker's room list current while the prompt is up.
                states.update { current ->
                    val prompt = current.sharePrompt ?: return@update current
                    // The picker reports loading until the first sync completes, while still
                    // showing rooms that have already arrived.
                    current.copy(sharePrompt = prompt.copy(rooms = snapshot.rooms, loading = !snapshot.firstSyncCompleted))
                }
            }
        }
    }

    private fun stopFollowingRoomsForShare() {
        // Clearing the reference as well as cancelling means the isActive check in
        // resolvePendingShare sees nothing followed.
        followedRoomsForShare?.cancel()
        followedRoomsForShare = null
    }

    fun onLauncherAction(action: String?) {
        val target = LauncherTargets.of(action) ?: return
        states.update { it.copy(launcherTarget = target) }
    }

    fun onLauncherTargetHandled() {
        states.update { it.copy(launcherTarget = null) }
    }

    /**
     * verificationOffered stays true here, so a postponed prompt returns only after leaving and
     * re-entering the chats destination.
     */
    fun onVerificationPostponed() {
        states.update { it.copy(showVerificationStep = false) }
    }

    /** A finished verification hides the prompt and keeps it from being offered again. */
    fun onVerificationFinished() {
        states.update { it.copy(showVerificationStep = false, verificationOffered = true) }
    }

    fun onLogout() {
        scope.launch { logout() }
    }
}
