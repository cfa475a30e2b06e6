/*
 * Exposes sticker-pack archive import to the UI by forwarding each call unchanged to one presenter
 * built from the injected media and sticker-pack repositories, and republishing that presenter's
 * state flow as it is.
 */
package de.quavilin.pikopop.feature.sticker

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import java.io.InputStream
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/** Thin Hilt shell over [PackImportPresenter]; the presenter is driven by the ViewModel scope. */
@HiltViewModel
class PackImportViewModel @Inject constructor(
    mediaRepository: MediaRepository,
    stickerPackRepository: StickerPackRepository,
) : ViewModel() {

    /**
     * Built once per ViewModel, so any coroutines the presenter launches in viewModelScope are
     * cancelled when the ViewModel is cleared.
     */
    private val presenter = PackImportPresenter(mediaRepository, stickerPackRepository, viewModelScope)
    val state: StateFlow<PackImportUiState> = presenter.state

    /**
     * The stream comes as a factory that may return null, not as an already opened stream.
     */
    fun onArchivePicked(fileName: String, source: () -> InputStream?) =
        presenter.onArchivePicked(fileName, source)

    fun onPackNameChanged(text: String) = presenter.onPackNameChanged(text)

    fun onImport() = presenter.onImport()

    fun onErrorAcknowledged() = presenter.onErrorAcknowledged()
}
