/*
 * Bundles the sticker maker's UI event handlers into one value; onImagePicked takes a nullable
 * path, and onGesture carries a float zoom followed by two integer pan offsets.
 */
package de.quavilin.pikopop.feature.sticker

data class StickerMakerCallbacks(
    val onClose: () -> Unit,
    val onImagePicked: (String?) -> Unit,
    val onGesture: (Float, Int, Int) -> Unit,
    val onBackgroundToggled: () -> Unit,
    val onKeylineToggled: () -> Unit,
    val onAnimationToggled: () -> Unit,
    val onShortcodeChanged: (String) -> Unit,
    val onTargetPackChosen: (String?) -> Unit,
    val onNewPackNameChanged: (String) -> Unit,
    val onSave: () -> Unit,
    val onErrorAcknowledged: () -> Unit,
    val onSaved: () -> Unit,
)
