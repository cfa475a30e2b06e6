/*
 * Immutable snapshot of the sticker maker screen: the source image and any problem with it, the
 * rendered preview with its size and type, background, keyline and animation choices, the
 * shortcode, the target pack, and error or saved flags. The defaults describe an idle, empty
 * screen with both the target pack label and the selected pack id set to the same pack id string.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.media.BackgroundOption
import de.quavilin.pikopop.core.media.BackgroundOptionRules

/** State of the sticker maker screen. */
data class StickerMakerUiState(
    val busy: Boolean = false,
    val sourcePath: String? = null,
    val sourceProblem: String? = null,
    val preview: ByteArray? = null,
    val edge: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
    val sizeBytes: Int = 0,
    val mimeType: String? = null,
    val background: BackgroundOption = BackgroundOptionRules.initial,
    val keyline: Boolean = false,
    val keylineNote: String? = null,
    val animationNote: String? = null,
    val animationAvailable: Boolean = false,
    val animated: Boolean = false,
    val shortcode: String = "",
    val shortcodeProblem: String? = null,
    val targetPackLabel: String = "im.ponies.user_emotes",
    val targetPackCount: Int = 0,
    val targets: List<MakerTarget> = emptyList(),
    val selectedTargetPackId: String? = "im.ponies.user_emotes",
    val newPackName: String = "",
    val limitBreach: String? = null,
    val failure: String? = null,
    val saved: Boolean = false,
) {
    /**
     * Save is enabled only with a preview present, no source, shortcode or limit problem, no work
     * in progress and nothing saved yet; for example, a set shortcodeProblem blocks saving even
     * when a preview exists.
     */
    val canSave: Boolean get() =
        preview != null && sourceProblem == null && shortcodeProblem == null && limitBreach == null &&
            !busy && !saved
}
