/*
 * Root Compose UI. PikoPopApp passes the activity's intent inputs to handlers on
 * AppStateViewModel, waits for the saved appearance, then shows either a login graph or a chats
 * graph, chosen by the session's start destination. ChatsNavigation turns AppUiState fields (deep
 * link, staged share, launcher target, verification step, onboarding) into navigation through
 * keyed effects, and reports back to appState once each is acted on. It decides which routes get
 * the bottom tab bar, hosts every screen, and draws the share picker, share problem dialog and
 * celebration above the scaffold. Small helpers build encoded timeline routes, optional string
 * arguments and tab switches.
 */
package de.quavilin.pikopop

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import de.quavilin.pikopop.appearance.APPEARANCE_ROUTE
import de.quavilin.pikopop.appearance.AppearanceRoute
import de.quavilin.pikopop.appearance.AppearanceViewModel
import de.quavilin.pikopop.chatbackground.CHAT_BACKGROUND_ROUTE
import de.quavilin.pikopop.chatbackground.ChatBackgroundRoute
import de.quavilin.pikopop.core.designsystem.LocalPikoDarkTheme
import de.quavilin.pikopop.core.designsystem.PikoIcons
import de.quavilin.pikopop.core.designsystem.PikoPopTheme
import de.quavilin.pikopop.core.designsystem.component.PikoCelebration
import de.quavilin.pikopop.core.designsystem.component.PikoListItem
import de.quavilin.pikopop.core.matrix.link.DeepLinkDestination
import de.quavilin.pikopop.core.matrix.link.ShareTexts
import de.quavilin.pikopop.core.media.MatrixAvatar
import de.quavilin.pikopop.feature.auth.AuthViewModel
import de.quavilin.pikopop.feature.auth.LoginScreen
import de.quavilin.pikopop.feature.rooms.RoomListScreen
import de.quavilin.pikopop.feature.rooms.RoomListViewModel
import de.quavilin.pikopop.feature.security.VERIFICATION_USER_ID_KEY
import de.quavilin.pikopop.feature.security.VerificationCelebration
import de.quavilin.pikopop.feature.security.content
import de.quavilin.pikopop.feature.timeline.TIMELINE_ROOM_ID_KEY
import de.quavilin.pikopop.media.MEDIA_SETTINGS_ROUTE
import de.quavilin.pikopop.navigation.StartDestination
import de.quavilin.pikopop.navigation.StartupRouter
import de.quavilin.pikopop.navigation.TopLevelDestination
import de.quavilin.pikopop.onboarding.OnboardingViewModel
import de.quavilin.pikopop.share.SharedIntent
import de.quavilin.pikopop.shortcut.LauncherTarget

/**
 * Timeline, verification and chat background also take arguments, so callers add encoded values to
 * these bases instead of navigating to the bare constant.
 */
private const val LOGIN_ROUTE = "anmeldung"
private const val TIMELINE_ROUTE = "timeline"
private const val SECURITY_ROUTE = "sicherheit"
private const val VERIFICATION_ROUTE = "verifizierung"
private const val RECOVERY_ROUTE = "wiederherstellung"
private const val NOTIFICATIONS_ROUTE = "benachrichtigungen"
private const val TROUBLESHOOT_ROUTE = "fehlersuche"
private const val ONBOARDING_ROUTE = "einrichtung"
/**
 * Optional query parameter naming the event a timeline should open at; timelineRoute adds it only
 * when an event id is given.
 */
private const val TIMELINE_EVENT_ID_KEY = "eventId"

/**
 * The app's root: the theme from the appearance preference, the start destination from the
 * session, navigation over every screen, and the app-level overlays (share picker, share problem,
 * verification celebration). The four inputs are what the activity captured from its intents.
 */
@Composable
fun PikoPopApp(
    pendingRedirect: String?,
    deepLink: DeepLinkArrival?,
    sharedIntent: SharedIntent?,
    launcherShortcut: String?,
) {
    // Both the start destination and, below, the theme come from flows collected with the
    // lifecycle, so collection pauses while the activity is below STARTED.
    val appState: AppStateViewModel = hiltViewModel()
    val state by appState.state.collectAsStateWithLifecycle()
    // Each effect is keyed on its input, so a new intent value restarts the handler; a null input
    // is still handed to the handler as it is.
    LaunchedEffect(deepLink) { DeepLinkHandler(deepLink, appState).run() }
    LaunchedEffect(sharedIntent) { SharedIntentHandler(sharedIntent, appState).run() }
    LaunchedEffect(launcherShortcut) { LauncherActionHandler(launcherShortcut, appState).run() }

    val appearanceViewModel: AppearanceViewModel = hiltViewModel()
    val appearanceState by appearanceViewModel.state.collectAsStateWithLifecycle()
    // Nothing is drawn until the saved theme is known, so no default theme flashes first.
    val appearance = appearanceState.appearance ?: return
    PikoPopTheme(appearance) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
            // Each start destination gets its own navigation, so signing in or out starts afresh.
            when (val destination = state.destination) {
                // Undecided draws nothing inside the surface, so neither graph appears until the
                // session is known.
                StartDestination.Undecided -> Unit
                is StartDestination.Login -> LoginNavigation(destination, pendingRedirect)
                StartDestination.Chats -> ChatsNavigation(state, appState)
            }
        }
    }
}

@Composable
private fun LoginNavigation(destination: StartDestination.Login, pendingRedirect: String?) {
    // Remembered inside this branch, so its back stack is dropped when the destination changes.
    val navController = rememberNavController()
    NavHost(navController, startDestination = LOGIN_ROUTE) {
        composable(LOGIN_ROUTE) {
            val viewModel: AuthViewModel = hiltViewModel()
            val authState by viewModel.state.collectAsStateWithLifecycle()
            val context = LocalContext.current
            // Colour and dark flag are read here in composition because the collector is a plain
            // object that cannot read theme locals itself; the colour goes over as an ARGB int.
            val toolbarColor = MaterialTheme.colorScheme.surface.toArgb()
            val dark = LocalPikoDarkTheme.current
            // Keyed on the view model, so effects are collected once per view model and collection
            // stops when the login route leaves composition.
            LaunchedEffect(viewModel) {
                viewModel.effects.collect(AuthEffectCollector(context, toolbarColor, dark, viewModel))
            }
            // Reruns when a new redirect arrives; a null redirect is skipped.
            LaunchedEffect(pendingRedirect) { pendingRedirect?.let(viewModel::onRedirect) }
            Column(modifier = Modifier.fillMaxSize()) {
                // messageFor gives a text or null; with null, no error line is shown above the
                // login screen.
                StartupRouter.messageFor(destination.endedReason)?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 48.dp, end = 24.dp),
                    )
                }
                LoginScreen(
                    state = authState,
                    onServerNameChanged = viewModel::onServerNameChanged,
                    onContinue = viewModel::onContinue,
                    onPasswordSignIn = viewModel::onPasswordSignIn,
                    onRetry = viewModel::retryDiscovery,
                    onErrorAcknowledged = viewModel::onErrorAcknowledged,
                    onCancelSignIn = viewModel::onCancelSignIn,
                )
            }
        }
    }
}

@Composable
private fun ChatsNavigation(state: AppUiState, appState: AppStateViewModel) {
    val navController = rememberNavController()
    val snackbars = remember { SnackbarHostState() }
    // Saveable, so a celebration already on screen is shown again after the activity is recreated.
    var celebration by rememberSaveable { mutableStateOf<VerificationCelebration?>(null) }
    val onboarding: OnboardingViewModel = hiltViewModel()
    // pending is compared with true below, so null and false both mean the push step is not
    // offered.
    val pushStepPending = onboarding.state.collectAsStateWithLifecycle().value.pending
    // Saved across recreation, so the onboarding screen is pushed at most once for the life of
    // this saved state.
    var onboardingOffered by rememberSaveable { mutableStateOf(false) }
    // This is the route pattern, not the filled-in path, so it matches the tab constants only
    // while a tab is on top.
    val currentRoute = navController.currentBackStackEntryAsState().value?.destination?.route

    // For Timeline, handled is reported before navigating. For the two message cases, it is
    // reported only after showSnackbar returns, so the link stays in state while its snackbar is
    // up. SignInFirst and null report nothing.
    LaunchedEffect(state.deepLink) {
        when (val link = state.deepLink) {
            is DeepLinkDestination.Timeline -> {
                appState.onDeepLinkHandled()
                navController.navigate(timelineRoute(link.roomId, link.eventId))
            }
            is DeepLinkDestination.NotAMember -> {
                snackbars.showSnackbar(link.message)
                appState.onDeepLinkHandled()
            }
            is DeepLinkDestination.NoDirectChat -> {
                snackbars.showSnackbar(link.message)
                appState.onDeepLinkHandled()
            }
            DeepLinkDestination.Nothing -> appState.onDeepLinkHandled()
            // Waits for the session; the presenter resolves the link again once signed in.
            DeepLinkDestination.SignInFirst, null -> Unit
        }
    }
    // Keyed on the room id, so a new share for the same room does not push a second timeline; the
    // timeline clears the share through StagedShareHandledCallback.
    LaunchedEffect(state.stagedShare?.roomId) {
        state.stagedShare?.let { navController.navigate(timelineRoute(it.roomId)) }
    }
    // Every target opens the sticker tab. A StickerWorkshop target stays set, so the sticker route
    // below receives openWorkshop = true and clears it through onWorkshopOpened.
    LaunchedEffect(state.launcherTarget) {
        val target = state.launcherTarget ?: return@LaunchedEffect
        navController.openTab(TopLevelDestination.STICKER)
        // The workshop is handed over when the shelf opens it.
        if (target == LauncherTarget.StickerShelf) appState.onLauncherTargetHandled()
    }
    // Navigates each time the flag turns true; turning false does nothing here.
    LaunchedEffect(state.showVerificationStep) {
        if (state.showVerificationStep) navController.navigate(VERIFICATION_ROUTE)
    }
    // First run: once past the verification step, the push set-up is offered once, until skipped or finished.
    LaunchedEffect(pushStepPending, state.showVerificationStep) {
        // Example: pending is true while the verification step shows, so nothing happens; once the
        // step clears, the effect reruns, sets the flag and navigates once.
        if (pushStepPending == true && !state.showVerificationStep && !onboardingOffered) {
            onboardingOffered = true
            navController.navigate(ONBOARDING_ROUTE)
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbars) },
        bottomBar = {
            if (TopLevelDestination.entries.any { it.route == currentRoute }) {
                NavigationBar {
                    TopLevelDestination.entries.forEach { tab ->
                        NavigationBarItem(
                            selected = tab.route == currentRoute,
                            onClick = { navController.openTab(tab) },
                            icon = { Icon(tab.icon(), contentDescription = null) },
                            label = { Text(tab.label) },
                        )
                    }
                }
            }
        },
    ) { padding ->
        val tabModifier = Modifier.padding(padding)
        // The chats tab is the start destination, and openTab pops back to it when switching tabs.
        NavHost(navController, startDestination = TopLevelDestination.CHATS.route) {
            composable(TopLevelDestination.CHATS.route) {
                val viewModel: RoomListViewModel = hiltViewModel()
                val rooms by viewModel.state.collectAsStateWithLifecycle()
                RoomListScreen(
                    state = rooms,
                    onReadFilterSelected = ReadFilterCallback(viewModel),
                    onSearchQueryChanged = SearchQueryCallback(viewModel),
                    onSpaceSelected = SpaceSelectedCallback(viewModel),
                    onSpaceCleared = viewModel::onSpaceCleared,
                    onInvitationAccepted = InvitationAcceptedCallback(viewModel),
                    onInvitationDeclined = InvitationDeclinedCallback(viewModel),
                    onRoomOpened = { navController.navigate(timelineRoute(it)) },
                    onNewChat = { navController.navigate(NEW_CHAT_ROUTE) },
                    modifier = tabModifier,
                )
            }
            composable(TopLevelDestination.STICKER.route) {
                StickerShelfRoute(
                    openWorkshop = state.launcherTarget == LauncherTarget.StickerWorkshop,
                    onWorkshopOpened = LauncherTargetHandledCallback(appState),
                    modifier = tabModifier,
                )
            }
            composable(TopLevelDestination.DU.route) {
                ProfileRoute(
                    onOpenSecurity = { navController.navigate(SECURITY_ROUTE) },
                    onOpenNotifications = { navController.navigate(NOTIFICATIONS_ROUTE) },
                    onOpenOnboarding = { navController.navigate(ONBOARDING_ROUTE) },
                    onOpenAppearance = { navController.navigate(APPEARANCE_ROUTE) },
                    onOpenMedia = { navController.navigate(MEDIA_SETTINGS_ROUTE) },
                    modifier = tabModifier,
                )
            }
            // onRoomReady pops the new-chat screen, so back from the new timeline skips it.
            composable(NEW_CHAT_ROUTE) {
                NewChatRoute(
                    onBack = { navController.popBackStack() },
                    onRoomReady = { roomId ->
                        navController.navigate(timelineRoute(roomId)) { popUpTo(NEW_CHAT_ROUTE) { inclusive = true } }
                    },
                )
            }
            // Room id is a path segment and event id an optional query. Example:
            // timelineRoute("r1", "e 2") gives "timeline/r1?eventId=e%202".
            composable(
                "$TIMELINE_ROUTE/{$TIMELINE_ROOM_ID_KEY}?$TIMELINE_EVENT_ID_KEY={$TIMELINE_EVENT_ID_KEY}",
                arguments = listOf(
                    navArgument(TIMELINE_ROOM_ID_KEY) { type = NavType.StringType },
                    optionalArgument(TIMELINE_EVENT_ID_KEY),
                ),
            ) { entry ->
                TimelineRoute(
                    share = state.stagedShare,
                    onStagedShareHandled = StagedShareHandledCallback(appState),
                    onShareProblem = ShareProblemCallback(appState),
                    onBack = { navController.popBackStack() },
                    onVerifyThisSession = { navController.navigate(VERIFICATION_ROUTE) },
                    onVerifySender = { userId ->
                        navController.navigate("$VERIFICATION_ROUTE?$VERIFICATION_USER_ID_KEY=${Uri.encode(userId)}")
                    },
                    onSetUpKeyBackup = { navController.navigate(RECOVERY_ROUTE) },
                    onOpenChatBackground = { roomId ->
                        navController.navigate("$CHAT_BACKGROUND_ROUTE?$TIMELINE_ROOM_ID_KEY=${Uri.encode(roomId)}")
                    },
                    eventId = entry.arguments?.getString(TIMELINE_EVENT_ID_KEY),
                )
            }
            composable(SECURITY_ROUTE) {
                SecurityRoute(
                    onBack = { navController.popBackStack() },
                    onVerify = { navController.navigate(VERIFICATION_ROUTE) },
                    onRecovery = { navController.navigate(RECOVERY_ROUTE) },
                )
            }
            // Reached both with and without a user id; without one, the argument is null.
            composable(
                "$VERIFICATION_ROUTE?$VERIFICATION_USER_ID_KEY={$VERIFICATION_USER_ID_KEY}",
                arguments = listOf(optionalArgument(VERIFICATION_USER_ID_KEY)),
            ) {
                VerificationRoute(
                    onBack = {
                        VerificationPostponedCallback(appState)()
                        navController.popBackStack()
                    },
                    onEnterRecoveryKey = { navController.navigate(RECOVERY_ROUTE) },
                    onCelebrated = { celebration = it },
                )
            }
            // The owner is chosen once per entry, when the entry first composes.
            composable(RECOVERY_ROUTE) { entry ->
                // Reached from security, the recovery flow shares the security screen's view
                // model, which holds the reset or disable request made there.
                val owner = remember(entry) {
                    // Only a security entry directly below is shared; reached from a timeline or
                    // from verification, the recovery screen uses its own entry.
                    navController.previousBackStackEntry?.takeIf { it.destination.route == SECURITY_ROUTE } ?: entry
                }
                RecoveryRoute(
                    onBack = { navController.popBackStack() },
                    onCelebrated = { celebration = it },
                    viewModel = hiltViewModel(owner),
                )
            }
            composable(NOTIFICATIONS_ROUTE) {
                NotificationSettingsRoute(
                    onBack = { navController.popBackStack() },
                    onOpenTroubleshoot = { navController.navigate(TROUBLESHOOT_ROUTE) },
                )
            }
            composable(TROUBLESHOOT_ROUTE) { NotificationTroubleshootRoute(onBack = { navController.popBackStack() }) }
            composable(ONBOARDING_ROUTE) { OnboardingRoute(onDone = { navController.popBackStack() }) }
            composable(APPEARANCE_ROUTE) {
                AppearanceRoute(
                    onOpenChatBackground = { navController.navigate(CHAT_BACKGROUND_ROUTE) },
                    onBack = { navController.popBackStack() },
                )
            }
            // Appearance opens this route without a room id, so the argument is null; a timeline
            // passes its encoded room id.
            composable(
                "$CHAT_BACKGROUND_ROUTE?$TIMELINE_ROOM_ID_KEY={$TIMELINE_ROOM_ID_KEY}",
                arguments = listOf(optionalArgument(TIMELINE_ROOM_ID_KEY)),
            ) {
                ChatBackgroundRoute(onBack = { navController.popBackStack() })
            }
            composable(MEDIA_SETTINGS_ROUTE) { MediaSettingsRoute(onBack = { navController.popBackStack() }) }
        }
    }

    // Drawn after the Scaffold, so these overlays sit above it; each is absent while its state
    // field is null.
    state.sharePrompt?.let { SharePicker(it, appState) }
    // Dismissing and pressing OK call the same callback, so both clear the problem.
    state.shareProblem?.let { problem ->
        AlertDialog(
            onDismissRequest = ShareProblemDismissedCallback(appState),
            text = { Text(problem) },
            confirmButton = { TextButton(onClick = ShareProblemDismissedCallback(appState)) { Text("OK") } },
        )
    }
    // On acknowledgement, only SessionVerified reports that verification finished; every
    // celebration then clears itself and pops the screen it was raised from.
    celebration?.let { shown ->
        val content = shown.content()
        PikoCelebration(
            decoration = content.decoration,
            title = content.title,
            message = content.message,
            acknowledgement = content.acknowledgement,
            onAcknowledged = {
                celebration = null
                if (shown == VerificationCelebration.SessionVerified) VerificationFinishedCallback(appState)()
                navController.popBackStack()
            },
        )
    }
}

/** The room picker for a share: search, the matching rooms newest first, or why there are none. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SharePicker(prompt: SharePrompt, appState: AppStateViewModel) {
    // Dismissing the sheet counts as abandoning the share.
    ModalBottomSheet(onDismissRequest = ShareAbandonedCallback(appState)) {
        Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp)) {
            Text(ShareTexts.PICK_ROOM, style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = prompt.query,
                onValueChange = ShareQueryChangedCallback(appState),
                placeholder = { Text(ShareTexts.SEARCH_ROOMS) },
                singleLine = true,
                trailingIcon = {
                    if (prompt.query.isNotEmpty()) {
                        // Sends an empty query through the same callback as typing; the button
                        // shows only while the query is not empty.
                        IconButton(onClick = { ShareQueryChangedCallback(appState)("") }) {
                            Icon(PikoIcons.Close, contentDescription = ShareTexts.CLEAR_SEARCH)
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            )
            // A null placeholder means there are rooms to list; LazyColumn keys must be distinct,
            // so room ids in visibleRooms must not repeat.
            when (val placeholder = prompt.placeholder) {
                SharePickerPlaceholder.Loading -> Text(ShareTexts.LOADING_ROOMS)
                SharePickerPlaceholder.NoRooms -> Text(ShareTexts.NO_ROOMS)
                is SharePickerPlaceholder.NothingFound -> Text(ShareTexts.nothingFound(placeholder.query))
                null -> LazyColumn {
                    items(prompt.visibleRooms, key = { it.roomId }) { room ->
                        PikoListItem(
                            onClick = { ShareRoomChosenCallback(appState)(room.roomId) },
                            leading = { MatrixAvatar(room.displayName, room.avatarUrl) },
                        ) { Text(room.displayName) }
                    }
                }
            }
        }
    }
}

/**
 * The event query is added only for a non-null event id; both values are Uri-encoded so reserved
 * characters cannot break the route.
 */
private fun timelineRoute(roomId: String, eventId: String? = null) =
    "$TIMELINE_ROUTE/${Uri.encode(roomId)}" + eventId?.let { "?$TIMELINE_EVENT_ID_KEY=${Uri.encode(it)}" }.orEmpty()

/**
 * Nullable with a null default, so the route still matches when the query is left out.
 */
private fun optionalArgument(name: String) = navArgument(name) {
    type = NavType.StringType
    nullable = true
    defaultValue = null
}

/** Switches tabs the usual way: one copy of each tab, its state kept while another is shown. */
private fun NavHostController.openTab(tab: TopLevelDestination) {
    navigate(tab.route) {
        // Pops everything above the start destination and saves its state; launchSingleTop stops a
        // second copy, and restoreState brings back the saved one.
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

/**
 * The when is exhaustive over the enum, so adding a tab without an icon here fails to compile.
 */
private fun TopLevelDestination.icon() = when (this) {
    TopLevelDestination.CHATS -> PikoIcons.Chat
    TopLevelDestination.STICKER -> PikoIcons.Sticker
    TopLevelDestination.DU -> PikoIcons.Person
}
