/*
 * Shows the sticker feature's screens, each wired to a Hilt-injected ViewModel whose state is
 * collected with lifecycle awareness and whose handlers are bundled into a callbacks object.
 * StickerShelfRoute owns two saveable flags that the shelf's callbacks and the launch request set
 * and that each editor's onClose clears. Clearing the last open flag reruns the effect that calls
 * the shelf ViewModel's onOpened, so the shelf refreshes on return.
 */
package de.quavilin.pikopop

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import de.quavilin.pikopop.feature.sticker.PackImportCallbacks
import de.quavilin.pikopop.feature.sticker.PackImportScreen
import de.quavilin.pikopop.feature.sticker.PackImportViewModel
import de.quavilin.pikopop.feature.sticker.StickerMakerCallbacks
import de.quavilin.pikopop.feature.sticker.StickerMakerScreen
import de.quavilin.pikopop.feature.sticker.StickerMakerViewModel
import de.quavilin.pikopop.feature.sticker.StickerShelfCallbacks
import de.quavilin.pikopop.feature.sticker.StickerShelfScreen
import de.quavilin.pikopop.feature.sticker.StickerShelfViewModel

/**
 * Sticker-Shelf route: ViewModel injection plus in-place switching between
 * the shelf and its two editor screens. The maker, import, and shelf screens
 * swap in place, keyed `makerOpen` > `importOpen` > shelf with
 * `rememberSaveable` flags. Each editor screen's ViewModel is obtained at its
 * own route call site.
 */
@Composable
fun StickerShelfRoute(
    openWorkshop: Boolean,
    onWorkshopOpened: () -> Unit,
    modifier: Modifier,
) {
    // Obtained before the early returns, so the shelf ViewModel and its state collection stay
    // active while an editor is shown.
    val viewModel: StickerShelfViewModel = hiltViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Both flags can be true at once, for example when the import screen is open and a launch
    // request arrives; the maker then wins, and closing it reveals the import screen again.
    var makerOpen by rememberSaveable { mutableStateOf(false) }
    var importOpen by rememberSaveable { mutableStateOf(false) }
    // A pending launch request opens the maker directly and is then consumed.
    LaunchedEffect(openWorkshop) {
        // The effect reruns only when openWorkshop changes, so the caller must reset it through
        // onWorkshopOpened; otherwise a second request with the value still true would be missed.
        if (openWorkshop) {
            makerOpen = true
            onWorkshopOpened()
        }
    }
    // Whenever neither editor is open, the shelf is (re)opened.
    LaunchedEffect(makerOpen, importOpen) {
        // Runs at first composition and on every flag change; opening an editor reruns it with no
        // effect, while closing the maker when import is closed calls onOpened.
        if (!makerOpen && !importOpen) viewModel.onOpened()
    }

    // The early return keeps the shelf screen out of composition, while the shelf state above is
    // still collected.
    if (makerOpen) {
        StickerMakerRoute(onClose = { makerOpen = false }, modifier = modifier)
        return
    }
    if (importOpen) {
        PackImportRoute(onClose = { importOpen = false }, modifier = modifier)
        return
    }

    // Most callbacks forward straight to the ViewModel; only onNewSticker and onImportPack stay
    // local and flip the route's flags.
    StickerShelfScreen(
        state = state,
        callbacks = StickerShelfCallbacks(
            onRetry = viewModel::onRetry,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
            onStickerOpened = viewModel::onStickerOpened,
            onStickerClosed = viewModel::onStickerClosed,
            onStickerHiddenToggled = viewModel::onStickerHiddenToggled,
            onStickerDeleteRequested = viewModel::onStickerDeleteRequested,
            onStickerDeleteDismissed = viewModel::onStickerDeleteDismissed,
            onStickerDeleteConfirmed = viewModel::onStickerDeleteConfirmed,
            onMove = viewModel::onMove,
            onInstall = viewModel::onInstall,
            onMoveRequested = viewModel::onMoveRequested,
            onMoveDismissed = viewModel::onMoveDismissed,
            onMoveRoomChosen = viewModel::onMoveRoomChosen,
            onBackToDepot = viewModel::onBackToDepot,
            onLeftOverCleared = viewModel::onLeftOverCleared,
            onUninstallRequested = viewModel::onUninstallRequested,
            onUninstallDismissed = viewModel::onUninstallDismissed,
            onUninstallConfirmed = viewModel::onUninstallConfirmed,
            onNewSticker = { makerOpen = true },
            onImportPack = { importOpen = true },
        ),
        modifier = modifier,
    )
}

/**
 * hiltViewModel returns the instance held by the current ViewModelStoreOwner, so reopening the
 * maker can get the same ViewModel; onClosed is the only signal it receives on leaving.
 */
@Composable
private fun StickerMakerRoute(
    onClose: () -> Unit,
    modifier: Modifier,
) {
    val viewModel: StickerMakerViewModel = hiltViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // A null picked path is dropped before reaching onImagePicked, and onSaved maps to
    // onSavedAcknowledged.
    StickerMakerScreen(
        state = state,
        callbacks = StickerMakerCallbacks(
            onClose = { viewModel.onClosed(); onClose() },
            onImagePicked = { path -> path?.let(viewModel::onImagePicked) },
            onGesture = viewModel::onGesture,
            onBackgroundToggled = viewModel::onBackgroundToggled,
            onKeylineToggled = viewModel::onKeylineToggled,
            onAnimationToggled = viewModel::onAnimationToggled,
            onShortcodeChanged = viewModel::onShortcodeChanged,
            onTargetPackChosen = viewModel::onTargetPackChosen,
            onNewPackNameChanged = viewModel::onNewPackNameChanged,
            onSave = viewModel::onSave,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
            onSaved = viewModel::onSavedAcknowledged,
        ),
        modifier = modifier,
    )
}

@Composable
private fun PackImportRoute(
    onClose: () -> Unit,
    modifier: Modifier,
) {
    val viewModel: PackImportViewModel = hiltViewModel()
    val state by viewModel.state.collectAsStateWithLifecycle()
    // onClose is passed through unchanged, so this ViewModel is not told when the import screen
    // closes.
    PackImportScreen(
        state = state,
        callbacks = PackImportCallbacks(
            onClose = onClose,
            onArchivePicked = viewModel::onArchivePicked,
            onPackNameChanged = viewModel::onPackNameChanged,
            onImport = viewModel::onImport,
            onErrorAcknowledged = viewModel::onErrorAcknowledged,
        ),
        modifier = modifier,
    )
}
