/*
 * Hilt-injected view model that builds a StickerMakerPresenter from the injected repositories, the
 * renderer and viewModelScope. It exposes the presenter's state flow and forwards each UI event
 * unchanged to the presenter method of the same name. It keeps no state of its own besides the
 * presenter, so changes to screen behaviour belong in the presenter.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.media.StickerRenderer

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

@HiltViewModel
class StickerMakerViewModel @Inject constructor(
    mediaRepository: MediaRepository,
    stickerPackRepository: StickerPackRepository,
    renderer: StickerRenderer,
) : ViewModel() {

    /**
     * Any coroutines the presenter launches in viewModelScope are cancelled when this ViewModel is
     * cleared, tying its work to the screen's lifecycle.
     */
    private val presenter = StickerMakerPresenter(
        mediaRepository, stickerPackRepository, renderer, viewModelScope,
    )

    /**
     * This is the presenter's own StateFlow instance, so the UI sees every presenter update with
     * no copying or remapping here.
     */
    val state: StateFlow<StickerMakerUiState> = presenter.state

    fun onImagePicked(path: String) = presenter.onImagePicked(path)
    fun onClosed() = presenter.onClosed()
    fun onGesture(zoom: Float, panX: Int, panY: Int) = presenter.onGesture(zoom, panX, panY)
    fun onBackgroundToggled() = presenter.onBackgroundToggled()
    fun onKeylineToggled() = presenter.onKeylineToggled()
    fun onAnimationToggled() = presenter.onAnimationToggled()
    fun onTargetPackChosen(packId: String?) = presenter.onTargetPackChosen(packId)
    fun onNewPackNameChanged(text: String) = presenter.onNewPackNameChanged(text)
    fun onShortcodeChanged(text: String) = presenter.onShortcodeChanged(text)
    fun onSave() = presenter.onSave()
    fun onErrorAcknowledged() = presenter.onErrorAcknowledged()
    fun onSavedAcknowledged() = presenter.onSavedAcknowledged()
}
