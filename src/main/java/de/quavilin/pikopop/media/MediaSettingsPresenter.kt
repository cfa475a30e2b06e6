/*
 * Keeps a MediaSettingsUiState stream in step with the stored video-quality and auto-save
 * settings, and passes user choices to those stores. Two collectors started at construction copy
 * each emitted value into the state. The handlers only write to the stores, so a choice appears in
 * the state only once a store's flow emits it. All work runs in the given scope and stops when
 * that scope is cancelled.
 */
package de.quavilin.pikopop.media

import de.quavilin.pikopop.core.matrix.AutoSavePreferences
import de.quavilin.pikopop.core.matrix.VideoPreferences
import de.quavilin.pikopop.core.matrix.model.VideoQuality
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Mirrors the video quality and auto-save preferences into [state] and writes the user's choices back.
 */
class MediaSettingsPresenter(
    private val preferences: VideoPreferences,
    private val autoSave: AutoSavePreferences,
    galleryWritable: Boolean,
    private val scope: CoroutineScope,
) {
    /**
     * quality and autoSave stay null until the first emissions; autoSaveAvailable is set only
     * here, from galleryWritable.
     */
    private val states = MutableStateFlow(
        MediaSettingsUiState(autoSaveAvailable = galleryWritable),
    )
    val state: StateFlow<MediaSettingsUiState> = states.asStateFlow()

    init {
        scope.launch {
            // Each update copies just its own field, so the two collectors never overwrite each
            // other's values.
            preferences.videoQuality().collect { quality -> states.update { it.copy(quality = quality) } }
        }
        scope.launch {
            autoSave.settings().collect { settings -> states.update { it.copy(autoSave = settings) } }
        }
    }

    fun onQualityChosen(quality: VideoQuality) {
        scope.launch { preferences.setVideoQuality(quality) }
    }

    fun onAutoSaveToggled(enabled: Boolean) {
        scope.launch { autoSave.setEnabled(enabled) }
    }

    /**
     * A null limit is passed through unchanged to the store.
     */
    fun onMemberLimitChosen(limit: Int?) {
        scope.launch { autoSave.setMemberLimit(limit) }
    }
}
