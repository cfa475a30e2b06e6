/*
 * Drives StickerMakerPresenter against FakeStickerPacks, a media repository that refuses
 * downloads, and a renderer that returns fixed bytes. The tests check which pack a sticker lands
 * in and which upload address it is saved with. The presenter launches its work in
 * backgroundScope, so each test calls runCurrent after actions to let that work finish before
 * reading state.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.model.MediaFile
import de.quavilin.pikopop.core.matrix.model.MediaRef
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.model.PackEdit
import de.quavilin.pikopop.core.matrix.model.PackImageDraft
import de.quavilin.pikopop.core.matrix.model.StickerPack
import de.quavilin.pikopop.core.media.BackgroundOptionRules
import de.quavilin.pikopop.core.media.StickerArtworkRequest
import de.quavilin.pikopop.core.media.StickerArtworkResult
import de.quavilin.pikopop.core.media.StickerRenderer
import de.quavilin.pikopop.core.media.StickerSource
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StickerMakerPresenterTest {

    /**
     * Only the upload limit is answered; loading or opening media fails if the presenter tries it.
     */
    private val media = object : MediaRepository {
        override suspend fun loadMedia(media: MediaRef, thumbnail: MediaThumbnail?) = Result.failure<ByteArray>(UnsupportedOperationException())
        override suspend fun openMediaFile(media: MediaRef, fileName: String, mimeType: String?) =
            Result.failure<MediaFile>(UnsupportedOperationException())
        override suspend fun maxUploadSize(): Long? = 1_000_000
    }

    private val renderer = object : StickerRenderer {
        override fun source(path: String) = StickerSource(path, 800, 600)
        override suspend fun render(request: StickerArtworkRequest) =
            Result.success(StickerArtworkResult(ByteArray(2_000), 512, "image/webp", false, BackgroundOptionRules.initial))
    }

    @Test
    fun savesIntoTheChosenPackOrCreatesANewOneThatLaterSavesAddTo() = runTest {
        val packs = FakeStickerPacks(listOf(StickerPack("im.ponies.user_emotes", "Meine", listOf(sticker("im.ponies.user_emotes", "cat")))))
        // backgroundScope is cancelled when runTest ends, taking the presenter's coroutines with
        // it.
        val presenter = StickerMakerPresenter(media, packs, renderer, backgroundScope)
        // The draft the presenter should build from the fixed render and the fake upload.
        fun draft(shortcode: String) = PackImageDraft(shortcode, "mxc://test/2000", 512, 512, "image/webp", 2_000)

        presenter.onImagePicked("/cache/a.png")
        presenter.onShortcodeChanged("cat")
        runCurrent()
        // A shortcode already in the target pack can't be saved.
        assertFalse(presenter.state.value.canSave)

        presenter.onShortcodeChanged("nap")
        // The existing pack is still the target, so saving logs an AddImage edit on it and creates
        // no pack.
        presenter.onSave()
        runCurrent()
        assertEquals(listOf("im.ponies.user_emotes" to PackEdit.AddImage(draft("nap"))), packs.edits)
        assertTrue(presenter.state.value.saved)

        presenter.onImagePicked("/cache/b.png")
        presenter.onShortcodeChanged("hop")
        // A null target switches to a new pack; its name is trimmed to "Neu" when it is created.
        presenter.onTargetPackChosen(null)
        presenter.onNewPackNameChanged(" Neu ")
        runCurrent()
        presenter.onSave()
        runCurrent()
        // The new pack becomes the selected target and its label, and creating it logged no extra
        // edit.
        assertEquals(listOf("Neu" to listOf(draft("hop"))), packs.created)
        assertEquals(packs.packs.last().id, presenter.state.value.selectedTargetPackId)
        assertEquals("Neu", presenter.state.value.targetPackLabel)
        assertEquals(1, packs.edits.size)
    }

    @Test
    fun anArtworkRenderedAgainAfterAFailedPackWriteIsUploadedAnew() = runTest {
        val packs = FakeStickerPacks(listOf(StickerPack("im.ponies.user_emotes", "Meine", emptyList())))
        // The outline changes the rendered bytes, and with them the uploaded image's address.
        val outlined = object : StickerRenderer by renderer {
            override suspend fun render(request: StickerArtworkRequest) = Result.success(
                StickerArtworkResult(ByteArray(if (request.keyline) 3_000 else 2_000), 512, "image/webp", false, BackgroundOptionRules.initial),
            )
        }
        val presenter = StickerMakerPresenter(media, packs, outlined, backgroundScope)
        presenter.onImagePicked("/cache/a.png")
        presenter.onShortcodeChanged("nap")
        runCurrent()
        // The first save fails at editPack.
        packs.failEdits = true
        presenter.onSave()
        runCurrent()

        packs.failEdits = false
        // With the outline on, the next render yields 3,000 bytes instead of 2,000.
        presenter.onKeylineToggled()
        runCurrent()
        presenter.onSave()
        runCurrent()
        // The saved draft's address must carry its own size, so an address kept from the failed
        // 2,000-byte attempt would not match a 3,000-byte draft.
        val saved = (packs.edits.last().second as PackEdit.AddImage).image
        assertEquals("mxc://test/${saved.sizeBytes}", saved.mxcUri)
    }
}
