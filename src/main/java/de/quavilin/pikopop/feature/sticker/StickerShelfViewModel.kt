package de.quavilin.pikopop.feature.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.RoomRepository
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.StickerShortcuts

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/** Hosts the sticker shelf presenter in the view model's scope and forwards events to it. */
@HiltViewModel
class StickerShelfViewModel @Inject constructor(
    roomRepository: RoomRepository,
    stickerPackRepository: StickerPackRepository,
    preferences: PackPreferences,
    shortcuts: StickerShortcuts,
) : ViewModel() {

    /**
     * The presenter runs its work in viewModelScope, which is cancelled when this view model is
     * cleared, so none of its coroutines outlive the view model. It is built once per view model,
     * so its state survives configuration changes that keep the view model alive.
     */
    private val presenter = StickerShelfPresenter(
        roomRepository,
        stickerPackRepository,
        preferences,
        shortcuts,
        viewModelScope,
    )

    /**
     * This is the presenter's own flow, passed through unchanged. The view model keeps no state of
     * its own, so every update the UI sees comes from the presenter.
     */
    val state: StateFlow<StickerShelfUiState> = presenter.state

    /** The shelf was opened. */
    fun onOpened() = presenter.onOpened()

    /** Retry after a failure. */
    fun onRetry() = presenter.onRetry()

    /** The error was acknowledged. */
    fun onErrorAcknowledged() = presenter.onErrorAcknowledged()

    /** A sticker was opened. */
    fun onStickerOpened(stickerKey: String) = presenter.onStickerOpened(stickerKey)

    /** The opened sticker was closed. */
    fun onStickerClosed() = presenter.onStickerClosed()

    /** Ask to delete the opened sticker. */
    fun onStickerDeleteRequested() = presenter.onStickerDeleteRequested()

    /** The delete confirmation was dismissed without confirming. */
    fun onStickerDeleteDismissed() = presenter.onStickerDeleteDismissed()

    /** The delete was confirmed. */
    fun onStickerDeleteConfirmed() = presenter.onStickerDeleteConfirmed()

    /** Toggle a sticker's hidden flag. */
    fun onStickerHiddenToggled(stickerKey: String) = presenter.onStickerHiddenToggled(stickerKey)

    /** Reorder an installed pack by [delta] positions. */
    fun onMove(packId: String, delta: Int) = presenter.onMove(packId, delta)

    /** Install a discoverable pack. */
    fun onInstall(packId: String) = presenter.onInstall(packId)

    /** Open the room picker for an installed pack. */
    fun onMoveRequested(packId: String) = presenter.onMoveRequested(packId)

    /** Close the room picker. */
    fun onMoveDismissed() = presenter.onMoveDismissed()

    /** Move the pack to the chosen room. */
    fun onMoveRoomChosen(roomId: String) = presenter.onMoveRoomChosen(roomId)

    /** Send the pack back to the depot. */
    fun onBackToDepot(packId: String) = presenter.onBackToDepot(packId)

    /** The left-over pack was cleared. */
    fun onLeftOverCleared() = presenter.onLeftOverCleared()

    /** Ask to uninstall an installed pack. */
    fun onUninstallRequested(packId: String) = presenter.onUninstallRequested(packId)

    /** Close the uninstall confirmation without uninstalling. */
    fun onUninstallDismissed() = presenter.onUninstallDismissed()

    /** Uninstall the pack. */
    fun onUninstallConfirmed() = presenter.onUninstallConfirmed()
}
