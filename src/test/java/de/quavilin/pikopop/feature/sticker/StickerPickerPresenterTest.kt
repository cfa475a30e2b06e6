/*
 * Checks how StickerPickerPresenter builds tabs and tiles from packs, recents, favourites, hidden
 * stickers and a saved pack order. Shortcuts and preferences are in-memory fakes backed by
 * StateFlows, so a recordUse during the test reaches the presenter once runCurrent lets it
 * collect.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.model.StickerPack
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Under Robolectric: coroutines' Android handlers must not load android classes outside the sandbox.
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StickerPickerPresenterTest {

    private val cat = sticker("katzen", "cat")
    private val nap = sticker("katzen", "nap")
    private val yawn = sticker("katzen", "yawn")
    private val hare = sticker("hasen", "hare")

    private val shortcuts = object : StickerShortcuts {
        // Most recent first; nap is hidden, so only yawn and cat show in the recents tab.
        val recents = MutableStateFlow(listOf(nap.key, yawn.key, cat.key))
        val favorites = MutableStateFlow(listOf(cat.key))
        override fun favorites() = favorites
        override fun recents() = recents
        // Moves the key to the front without duplicating it: cat on [nap, yawn, cat] gives [cat,
        // nap, yawn].
        override suspend fun recordUse(key: String) { recents.value = listOf(key) + (recents.value - key) }
        override suspend fun toggleFavorite(key: String) {
            favorites.value = if (key in favorites.value) favorites.value - key else favorites.value + key
        }
    }

    private val preferences = object : PackPreferences {
        // Hides nap and hare, the only sticker of hasen, which leaves that tab empty.
        val hidden = MutableStateFlow(setOf(nap.key, hare.key))
        override fun depotRoomId() = MutableStateFlow<String?>(null)
        // Puts hasen ahead of katzen among the pack tabs, though katzen comes first in the pack
        // list.
        override fun order() = MutableStateFlow(listOf("hasen"))
        // Writes are ignored; the test only reads these preferences.
        override suspend fun setOrder(packIds: List<String>) = Unit
        override fun hidden() = hidden
        override suspend fun toggleHidden(stickerKey: String) = Unit
        override suspend fun setDepotRoomId(roomId: String?) = Unit
    }

    @Test
    fun tabsShowRecentsFavouritesAndPacksWithoutHiddenStickers() = runTest {
        val packs = FakeStickerPacks(
            listOf(StickerPack("katzen", "Katzen", listOf(cat, nap, yawn)), StickerPack("hasen", "Hasen", listOf(hare))),
        )
        val presenter = StickerPickerPresenter(packs, shortcuts, preferences, backgroundScope)
        runCurrent()
        fun shown() = presenter.state.value.tiles.map { it.sticker.shortcode }

        // Zuletzt opens first, in the order of use, without the hidden "nap".
        assertEquals(listOf("zuletzt", "favoriten", "hasen", "katzen"), presenter.state.value.tabs.map { it.key })
        assertEquals(listOf("yawn", "cat"), shown())
        // cat is a favourite, yawn is not.
        assertEquals(listOf(false, true), presenter.state.value.tiles.map { it.isFavorite })

        presenter.onTabSelected("favoriten")
        assertEquals(listOf("cat"), shown())

        presenter.onTabSelected("katzen")
        // A pack tab keeps the pack's own order without the hidden nap.
        assertEquals(listOf("cat", "yawn"), shown())

        presenter.onTabSelected("hasen")
        assertEquals(emptyList<String>(), shown())
        // A tab emptied only by hidden stickers carries the all-hidden message.
        assertEquals(StickerPickerTexts.ALL_HIDDEN, presenter.state.value.emptyMessage)

        // Picking a sticker puts it first in Zuletzt.
        presenter.onTabSelected("zuletzt")
        presenter.onPicked(cat)
        runCurrent()
        // Recents becomes [cat, nap, yawn], and with nap hidden the tab shows cat and yawn.
        assertEquals(listOf("cat", "yawn"), shown())
    }
}
