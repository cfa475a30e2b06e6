/*
 * Holds the media settings screen's state by building one presenter from the injected preferences
 * and forwarding each user choice to it. The presenter is handed viewModelScope, which is
 * cancelled when this ViewModel is cleared.
 */
package de.quavilin.pikopop.media

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import de.quavilin.pikopop.core.media.MediaSaver

import javax.inject.Inject

import kotlinx.coroutines.flow.StateFlow

/** UI-state holder around [MediaSettingsPresenter]; screen logic stays in the presenter. */
@HiltViewModel
class MediaSettingsViewModel @Inject constructor(
    preferences: VideoPreferences,
    autoSave: AutoSavePreferences,
    saver: MediaSaver,
) : ViewModel() {

    /**
     * galleryWritable is the inverse of needsDestination, so a saver that needs a destination
     * marks the gallery as not writable.
     */
    private val presenter = MediaSettingsPresenter(
        preferences = preferences,
        autoSave = autoSave,
        galleryWritable = !saver.needsDestination,
        scope = viewModelScope,
    )

    val state: StateFlow<MediaSettingsUiState> = presenter.state

    fun onQualityChosen(quality: VideoQuality) = presenter.onQualityChosen(quality)

    fun onAutoSaveToggled(enabled: Boolean) = presenter.onAutoSaveToggled(enabled)

    /**
     * A null limit is forwarded unchanged, and the presenter decides what it means.
     */
    fun onMemberLimitChosen(limit: Int?) = presenter.onMemberLimitChosen(limit)
}
