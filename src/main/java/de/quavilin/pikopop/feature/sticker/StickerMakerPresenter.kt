/*
 * Drives the sticker maker screen. UI events change private fields, and each change ends in
 * render(), which folds those fields and the loaded packs into a new StickerMakerUiState published
 * through state. Picking an image decodes a StickerSource; renderArtwork then either passes a kept
 * animation through unchanged or crops the image from the zoom and pan gesture and renders it,
 * retrying while background removal is pending. onSave uploads the rendered bytes once, remembers
 * the returned media URL, and then adds the image to the chosen pack or creates a new one. All
 * asynchronous work runs in the injected scope.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.PackOrigin
import de.quavilin.pikopop.core.matrix.model.StickerPack
import de.quavilin.pikopop.core.media.BackgroundOption
import de.quavilin.pikopop.core.media.BackgroundOptionRules
import de.quavilin.pikopop.core.media.CropRect
import de.quavilin.pikopop.core.media.StickerAnimation
import de.quavilin.pikopop.core.media.StickerArtworkRequest
import de.quavilin.pikopop.core.media.StickerCrop
import de.quavilin.pikopop.core.media.StickerLimits
import de.quavilin.pikopop.core.media.StickerRenderer
import de.quavilin.pikopop.core.media.StickerShortcode
import de.quavilin.pikopop.core.media.StickerSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Pause between render attempts while the background option is still pending.
 */
const val BACKGROUND_MODEL_WAIT_MILLIS = 1_500L
/**
 * Counts retries after the first render, so one renderArtwork makes at most six render calls and
 * waits 5 × 1500 = 7500 ms in total.
 */
const val BACKGROUND_MODEL_RETRIES = 5

class StickerMakerPresenter(
    private val mediaRepository: MediaRepository,
    private val stickerPackRepository: StickerPackRepository,
    private val renderer: StickerRenderer,
    private val scope: CoroutineScope,
) {

    /**
     * Only render() writes this, and onSave reads canSave from the last value published here.
     */
    private val states = MutableStateFlow(StickerMakerUiState())

    val state: StateFlow<StickerMakerUiState> = states.asStateFlow()

    private var source: StickerSource? = null
    private var zoom = 1f
    private var panX = 0
    private var panY = 0
    /**
     * Holds what the next render asks for. After each render it is overwritten with whether
     * removal was actually applied, so a request can fall back to false.
     */
    private var backgroundRequested = false
    private var background: BackgroundOption = BackgroundOptionRules.initial
    private var keyline = false
    /**
     * Set by renderOnce when the keyline was requested but the artwork has no transparency.
     */
    private var keylineNote: String? = null
    /**
     * While true, gesture, background and keyline events change nothing visible, and the source
     * animation bytes are saved as they are.
     */
    private var keepAnimation = false
    private var sourceProblem: String? = null
    private var rendered: RenderedSticker? = null
    private var failure: String? = null
    private var busy = false
    private var saved = false
    private var shortcode = ""
    private var newPackName = ""
    /**
     * Stays null until init gets maxUploadSize; render passes it to StickerLimits.check unchanged.
     */
    private var serverMaxBytes: Long? = null

    // Bereits hochgeladenes Bild: ein erneutes Speichern lädt es nicht noch einmal hoch.
    private var uploadedMxc: String? = null
    private var crop: CropRect? = null

    // null steht für ein neues Pack.
    private var packs: List<StickerPack> = emptyList()
    /**
     * The first loaded pack whose origin is Account. targetPack falls back to it when targetPackId
     * is set but matches no loaded pack.
     */
    private var ownPack: StickerPack? = null
    /**
     * Starts at this id before any packs load. onSave passes it to editPack unchanged, and render
     * shows the id itself as the label until a matching pack or ownPack is found.
     */
    private var targetPackId: String? = "im.ponies.user_emotes"

    /**
     * The order is upload limit, then pack list, then publish. Until this finishes, state holds
     * the default StickerMakerUiState.
     */
    init {
        scope.launch {
            serverMaxBytes = mediaRepository.maxUploadSize()
            read()
            render()
        }
    }

    // Neues Bild: Geste, Kurzname und Speicherstand beginnen von vorn.
    fun onImagePicked(path: String) {
        // The reset runs synchronously with rendered set to null, so onSave returns early until
        // the new image has rendered. Keyline and background choices carry over unless the new
        // source keeps an animation.
        shortcode = ""
        failure = null
        saved = false
        uploadedMxc = null
        rendered = null
        zoom = 1f
        panX = 0
        panY = 0

        scope.launch {
            val decoded = renderer.source(path)
            source = decoded

            // A source with a Kept animation starts with the animation kept, which also clears the
            // still-image edits. A failed decode leaves keepAnimation false.
            keepAnimation =
                (decoded?.animation as? StickerAnimation.Kept)?.let { true } ?: false
            if (keepAnimation) clearEdits()

            // With a null source, renderArtwork clears the preview and publishes this message.
            sourceProblem =
                if (decoded == null) "Das Bild konnte nicht gelesen werden" else null
            renderArtwork()
        }
    }

    /**
     * Resets everything tied to the image but keeps packs, targetPackId, newPackName,
     * serverMaxBytes, keyline and background. The next session therefore starts with the same
     * target pack and typed name.
     */
    fun onClosed() {
        source = null
        crop = null
        zoom = 1f
        panX = 0
        panY = 0
        keepAnimation = false
        clearEdits()
        shortcode = ""
        rendered = null
        sourceProblem = null
        failure = null
        busy = false
        saved = false
        uploadedMxc = null
        render()
    }

    /**
     * The values are stored even while an animation is kept, so switching the animation off later
     * crops with the latest zoom and pan.
     */
    fun onGesture(zoom: Float, panX: Int, panY: Int) {
        this.zoom = zoom
        this.panX = panX
        this.panY = panY

        if (keepAnimation) return

        scope.launch { renderArtwork() }
    }

    fun onBackgroundToggled() {
        if (keepAnimation) return
        backgroundRequested = !backgroundRequested
        scope.launch { renderArtwork() }
    }

    /**
     * Only sources with a Kept animation can toggle. Turning it on clears the edits, and either
     * way the previous upload is dropped because the bytes to save change.
     */
    fun onAnimationToggled() {
        if (source?.animation !is StickerAnimation.Kept) return
        keepAnimation = !keepAnimation

        if (keepAnimation) clearEdits()

        saved = false
        uploadedMxc = null
        scope.launch { renderArtwork() }
    }

    fun onKeylineToggled() {
        if (keepAnimation) return
        keyline = !keyline
        scope.launch { renderArtwork() }
    }

    /**
     * uploadedMxc is left alone, so after a failed pack write a save into another pack reuses the
     * same upload.
     */
    fun onTargetPackChosen(packId: String?) {
        targetPackId = packId
        saved = false
        render()
    }

    fun onNewPackNameChanged(text: String) {
        newPackName = text
        render()
    }

    /**
     * Stored raw. onSave sanitizes it, while render checks the raw text against the shortcodes
     * already in the target pack.
     */
    fun onShortcodeChanged(text: String) {
        shortcode = text
        saved = false
        render()
    }

    fun onErrorAcknowledged() {
        failure = null
        render()
    }

    fun onSavedAcknowledged() {
        saved = false
        render()
    }

    /**
     * Saving needs both a rendered sticker and a published state whose canSave is true.
     */
    fun onSave() {
        val sticker = rendered ?: return
        if (!states.value.canSave) return

        scope.launch {
            busy = true
            failure = null
            render()

            // Ein schon hochgeladenes Bild wird wiederverwendet.
            val mediaUrl = uploadedMxc ?: upload(sticker) ?: run {
                // upload() has already recorded the failure message, so this only clears busy and
                // publishes.
                busy = false
                render()
                return@launch
            }
            uploadedMxc = mediaUrl

            // The size and dimensions come from the rendered output that was uploaded, not from
            // the source image.
            val draft = PackImageDraft(
                shortcode = StickerShortcode.sanitized(shortcode),
                mxcUri = mediaUrl,
                width = sticker.width,
                height = sticker.height,
                mimeType = sticker.mimeType,
                sizeBytes = sticker.bytes.size.toLong(),
            )
            val target = targetPackId

            // Both branches yield a Result holding a pack id: the given target for an edit, or the
            // id of the newly created pack.
            val written = if (target != null) {
                stickerPackRepository.editPack(target, PackEdit.AddImage(draft)).map { target }
            } else {
                // Only trimmed here; this method passes the name on without checking it.
                val name = newPackName.trim()
                stickerPackRepository
                    .createPack(name = name, images = listOf(draft))
                    .map { it.packId }
            }

            written
                .onSuccess { packId ->
                    saved = true
                    // On success the upload is cleared so the next save uploads fresh bytes. On
                    // failure it stays set until the artwork is rendered again, so saving again
                    // only retries the pack write.
                    uploadedMxc = null
                    // Selects the newly created pack for the next sticker, and read() reloads the
                    // packs so render finds its label and taken shortcodes.
                    targetPackId = packId
                    newPackName = ""
                    read()
                }
                .onFailure {
                    // Reached only after a successful upload. uploadedMxc keeps the URL, so the
                    // next save retries just the pack write.
                    failure = "Der Sticker ist hochgeladen, aber noch nicht " +
                        "im Pack — nochmal speichern"
                }

            busy = false
            render()
        }
    }

    /**
     * On failure, packs and ownPack keep their previous values.
     */
    private suspend fun read() {
        stickerPackRepository.imagePacks().onSuccess { fetched ->
            packs = fetched.packs
            ownPack = fetched.packs.firstOrNull { it.origin == PackOrigin.Account }
        }
    }

    /**
     * Returns every still-image edit to its default. Called whenever the animation becomes kept,
     * because those edits don't apply to bytes that pass through unchanged.
     */
    private fun clearEdits() {
        keyline = false
        keylineNote = null
        backgroundRequested = false
        background = BackgroundOptionRules.initial
    }

    /** Die Animation der Quelle, wenn sie behalten werden soll. */
    private fun keptAnimation(): StickerAnimation.Kept? {
        // Returns null both when the source has no Kept animation and when keeping it is switched
        // off.
        val kept = (source?.animation as? StickerAnimation.Kept) ?: return null
        return kept.takeIf { keepAnimation }
    }

    /**
     * With a null targetPackId the ownPack fallback is skipped, so a new-pack target yields null.
     */
    private fun targetPack(): StickerPack? =
        packs.firstOrNull { it.id == targetPackId } ?: ownPack.takeIf { targetPackId != null }

    /**
     * Returns the media URL, or null after storing the exception message (or a fixed German text)
     * in failure.
     */
    private suspend fun upload(sticker: RenderedSticker): String? {
        val result =
            stickerPackRepository.uploadStickerImage(sticker.bytes, sticker.mimeType)
        result.exceptionOrNull()?.let {
            failure = it.message ?: "Der Sticker konnte nicht hochgeladen werden"
        }
        return result.getOrNull()
    }

    private suspend fun renderArtwork() {
        // Without a source, the preview is cleared and published and no crop is computed.
        val source = source ?: run {
            rendered = null
            render()
            return
        }

        // Eine behaltene Animation geht unverändert hinaus.
        keptAnimation()?.let { animation ->
            rendered = RenderedSticker(
                bytes = animation.bytes,
                width = animation.width,
                height = animation.height,
                mimeType = animation.mimeType,
            )
            render()
            return
        }

        // The crop comes from the source dimensions and the last stored gesture.
        val region = StickerCrop.fromGesture(source.width, source.height, zoom, panX, panY)
        crop = region
        // New artwork no longer matches an earlier upload.
        uploadedMxc = null
        // busy stays true across every retry and is cleared only after the loop.
        busy = true
        render()

        // Solange der Hintergrund noch entfernt wird: bis zu 5 weitere
        // Versuche im Abstand von 1500 ms.
        var attempts = 0
        renderOnce(source, region)

        // Each retry first shows the loading option, and backgroundRequested follows
        // loading.applied for the next request. renderOnce then overwrites background with the
        // renderer's report, which ends the loop once it is no longer pending.
        while (background.pending && attempts < BACKGROUND_MODEL_RETRIES) {
            attempts += 1
            background = BackgroundOptionRules.loading
            backgroundRequested = background.applied
            render()

            delay(BACKGROUND_MODEL_WAIT_MILLIS)
            renderOnce(source, region)
        }

        // Also reached when renderOnce failed, so the failure message is published with busy
        // false.
        busy = false
        render()
    }

    /**
     * On success the renderer's output is treated as square: width and height both take
     * artwork.edge.
     */
    private suspend fun renderOnce(source: StickerSource, region: CropRect) {
        fun apply(applied: BackgroundOption) {
            background = applied
            backgroundRequested = applied.applied
        }

        renderer.render(
            StickerArtworkRequest(
                source = source,
                crop = region,
                removeBackground = backgroundRequested,
                keyline = keyline,
            ),
        ).onSuccess { artwork ->
            rendered = RenderedSticker(
                bytes = artwork.bytes,
                width = artwork.edge,
                height = artwork.edge,
                mimeType = artwork.mimeType,
            )
            // Without a removal request the background returns to initial. With one, it takes the
            // option the renderer reports, which also decides the next request.
            apply(if (backgroundRequested) artwork.backgroundOption else BackgroundOptionRules.initial)
            keylineNote = if (keyline && !artwork.hasTransparency) {
                "Der weiße Rand braucht einen entfernten Hintergrund"
            } else {
                null
            }
        }.onFailure {
            // Clearing the preview blocks onSave. The background option and keyline note keep
            // their last values.
            rendered = null
            failure = it.message ?: "Das Bild konnte nicht gelesen werden"
        }
    }

    /**
     * Only reads fields and writes the state, so calling it repeatedly has no side effects beyond
     * publishing.
     */
    private fun render() {
        val sticker = rendered
        val target = targetPack()
        // With no target pack, the set of taken shortcodes is empty, so no shortcode counts as
        // taken.
        val taken = target?.stickers?.map { it.shortcode }?.toSet().orEmpty()

        // Die Grenzen gelten für das fertige Bild; Animationen dürfen größer sein.
        val animated = keptAnimation() != null
        // A kept animation is measured against a fixed larger ceiling instead of SIZE_BUDGET;
        // serverMaxBytes is passed to the check in both cases.
        val ceiling = if (animated) 2_097_152L else StickerLimits.SIZE_BUDGET

        val breach = sticker?.let {
            StickerLimits.check(
                edge = it.edge,
                bytes = it.bytes.size.toLong(),
                serverMaxBytes = serverMaxBytes,
                budget = ceiling,
            )
        }
        // The shortcode is checked only once a sticker exists, so an empty maker shows no
        // shortcode problem.
        val problem = if (sticker == null) null else StickerShortcode.problem(shortcode, taken)

        // A set id with no matching pack and no ownPack shows the raw id as the label.
        val targetLabel = when {
            targetPackId == null -> "Neues Pack"
            else -> target?.label ?: "im.ponies.user_emotes"
        }

        // targets lists every loaded pack in order and then one new-pack entry with a null id, and
        // targetPackCount is 0 for that entry.
        states.value = StickerMakerUiState(
            busy = busy,
            sourcePath = source?.path,
            sourceProblem = sourceProblem,
            preview = sticker?.bytes,
            edge = sticker?.edge ?: 0,
            width = sticker?.width ?: 0,
            height = sticker?.height ?: 0,
            sizeBytes = sticker?.bytes?.size ?: 0,
            mimeType = sticker?.mimeType,
            background = background,
            keyline = keyline,
            keylineNote = keylineNote,
            animationNote = animationNote(),
            animationAvailable = source?.animation is StickerAnimation.Kept,
            animated = animated,
            shortcode = shortcode,
            shortcodeProblem = problem,
            targetPackLabel = targetLabel,
            targetPackCount = if (targetPackId == null) 0 else target?.stickers?.size ?: 0,
            targets = packs
                .map { MakerTarget(it.id, it.label, it.stickers.size) } +
                MakerTarget(packId = null, label = "Neues Pack", stickerCount = 0),
            selectedTargetPackId = targetPackId,
            newPackName = newPackName,
            limitBreach = breach?.let(StickerLimits::message),
            failure = failure,
            saved = saved,
        )
    }

    /**
     * A Dropped animation reports its own note. A Kept one gets a hint only while keeping is
     * switched off, because only the first frame is then used.
     */
    private fun animationNote(): String? = when (val animation = source?.animation) {
        is StickerAnimation.Dropped -> animation.note
        is StickerAnimation.Kept -> {
            if (keepAnimation) null else "Der Sticker wird das erste Bild der Animation"
        }
        else -> null
    }

    /**
     * Holds the bytes that are previewed and uploaded, together with their dimensions and MIME
     * type.
     */
    private class RenderedSticker(
        val bytes: ByteArray,
        val width: Int,
        val height: Int,
        val mimeType: String,
    ) {
        // Die längere Seite zählt für die Grenzen und die Vorschau.
        val edge: Int = maxOf(width, height)
    }
}
