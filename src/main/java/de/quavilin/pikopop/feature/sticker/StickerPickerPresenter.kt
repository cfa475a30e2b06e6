/*
 * Keeps the sticker picker's inputs in separate state flows: read packs, stored order and hidden
 * set, recent and favorite keys, the chosen tab, the query, the failure text and the loading flag.
 * Every change to any of them calls render(), which rebuilds the whole StickerPickerUiState from
 * the current values and publishes it through state. The init block starts four collectors for
 * stored shortcuts and preferences, then the first pack load. Picks and favorite toggles are only
 * passed on to StickerShortcuts and never render directly.
 */
package de.quavilin.pikopop.feature.sticker

import de.quavilin.pikopop.core.matrix.PackPreferences
import de.quavilin.pikopop.core.matrix.StickerPackRepository
import de.quavilin.pikopop.core.matrix.StickerShortcuts
import de.quavilin.pikopop.core.matrix.model.Sticker
import de.quavilin.pikopop.core.matrix.model.StickerPack
import de.quavilin.pikopop.core.matrix.sticker.PackOrderRules
import de.quavilin.pikopop.core.matrix.sticker.StickerShortcutRules
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

private const val FAVORITES_KEY = "favoriten"

private const val RECENTS_KEY = "zuletzt"

/**
 * Presenter des Pickers. Er hält fest, welcher Tab offen ist, welches Feld getippt wurde,
 * welche Sticker sichtbar sind und welcher Hinweis erscheint, wenn nichts sichtbar ist.
 * Senden passiert nie hier.
 */
class StickerPickerPresenter(
    private val repository: StickerPackRepository,
    private val shortcuts: StickerShortcuts,
    private val preferences: PackPreferences,
    private val scope: CoroutineScope,
) {
    private val installed = MutableStateFlow<List<StickerPack>>(emptyList())
    private val order = MutableStateFlow<List<String>>(emptyList())
    private val hidden = MutableStateFlow<Set<String>>(emptySet())
    private val recents = MutableStateFlow<List<String>>(emptyList())
    private val favorites = MutableStateFlow<List<String>>(emptyList())

    /**
     * May hold a key no tab has any more; render then falls back to the first tab but keeps this
     * value.
     */
    private val selection = MutableStateFlow(RECENTS_KEY)
    private val query = MutableStateFlow("")
    private val failure = MutableStateFlow<String?>(null)
    /**
     * Set to false once a load finishes, whether it succeeded or failed, and never set back to
     * true.
     */
    private val loading = MutableStateFlow(true)

    private val states = MutableStateFlow(StickerPickerUiState())

    /** Aktueller Zustand des Pickers. */
    val state: StateFlow<StickerPickerUiState> = states.asStateFlow()

    /**
     * Each collector stores the latest value, then renders, and runs until the scope is cancelled;
     * before the first load ends, renders show only the two fixed tabs.
     */
    init {
        scope.launch { shortcuts.recents().collect { recents.value = it; render() } }
        scope.launch { shortcuts.favorites().collect { favorites.value = it; render() } }
        scope.launch { preferences.order().collect { order.value = it; render() } }
        scope.launch { preferences.hidden().collect { hidden.value = it; render() } }
        onOpened()
    }

    /** Liest den Vorrat frisch. */
    fun onOpened() {
        scope.launch {
            // On failure the previously read packs stay in installed; only the failure text
            // changes.
            repository.imagePacks().onSuccess { read ->
                installed.value = read.packs
                // An empty unreadable list gives null here, which clears a failure left by an
                // earlier load.
                failure.value = read.unreadable.takeIf { it.isNotEmpty() }?.let { "Ein Pack konnte nicht gelesen werden" }
            }.onFailure { error ->
                failure.value = error.message ?: "Der Sticker-Vorrat konnte nicht gelesen werden"
            }
            loading.value = false
            render()
        }
    }

    fun onTabSelected(key: String) {
        // Clearing the query makes the new tab show its own stickers instead of search results.
        selection.value = key
        query.value = ""
        render()
    }

    fun onQueryChanged(text: String) {
        query.value = text
        render()
    }

    /** Merkt einen gewählten Sticker für die Liste Zuletzt. */
    fun onPicked(sticker: Sticker) {
        // Does not render; Zuletzt changes only through the recents collector started in init.
        scope.launch { shortcuts.recordUse(sticker.key) }
    }

    fun onFavoriteToggled(sticker: Sticker) {
        scope.launch { shortcuts.toggleFavorite(sticker.key) }
    }

    /**
     * Recomputed on every read: installed packs sorted by the stored order, then hidden ones
     * dropped.
     */
    private val packs: List<StickerPack>
        get() = PackOrderRules.visible(PackOrderRules.sort(installed.value, order.value), hidden.value)

    private fun render() {
        val tabs = tabs()
        // The list always starts with the two fixed tabs, so first() cannot fail and an unknown
        // key shows Zuletzt.
        val active = tabs.find { it.key == selection.value } ?: tabs.first()
        val typed = query.value
        val visible = if (typed.isBlank()) stickersOf(active) else matches(typed)
        val favored = favorites.value.toSet()
        // Retries until states moves from the value just read; next does not depend on before, so
        // the loop only guards against concurrent renders overwriting each other.
        do {
            val before = states.value
            val next = StickerPickerUiState(
                loading = loading.value,
                tabs = tabs,
                selectedTab = active,
                query = typed,
                tiles = visible.map { StickerTile(it, it.key in favored) },
                emptyMessage = emptyMessage(active, typed, visible),
                packFailure = failure.value,
                hasAnySticker = packs.any { it.stickers.isNotEmpty() },
            )
        } while (!states.compareAndSet(before, next))
    }

    private fun tabs(): List<StickerTab> =
        listOf(
            StickerTab(RECENTS_KEY, "Zuletzt", StickerTabKind.Recents),
            StickerTab(FAVORITES_KEY, "Favoriten", StickerTabKind.Favorites),
        ) + packs.map { pack -> StickerTab(pack.id, pack.label, StickerTabKind.Pack) }

    private fun stickersOf(tab: StickerTab): List<Sticker> =
        when (tab.kind) {
            StickerTabKind.Recents -> StickerShortcutRules.resolve(recents.value, packs)
            StickerTabKind.Favorites -> StickerShortcutRules.resolve(favorites.value, packs)
            // Yields an empty list when the pack is no longer among the visible packs.
            StickerTabKind.Pack -> packs.firstOrNull { it.id == tab.key }?.stickers.orEmpty()
        }

    private fun matches(typed: String): List<Sticker> {
        // Typed is non-blank here, so needle is never empty; a query of "cat" matches a pack
        // labelled "Cats" and brings in all of that pack's stickers.
        val needle = typed.trim().lowercase()
        return packs.flatMap { pack ->
            val byPack = pack.label.lowercase().contains(needle)
            pack.stickers.filter { sticker ->
                byPack ||
                    sticker.shortcode.lowercase().contains(needle) ||
                    sticker.body.lowercase().contains(needle)
            }
        }
    }

    /**
     * Checks run in order and the first hit wins, so a search miss always gets noMatch, even on an
     * empty tab.
     */
    private fun emptyMessage(tab: StickerTab, typed: String, stickers: List<Sticker>): String? =
        when {
            stickers.isNotEmpty() -> null
            typed.isNotBlank() -> StickerPickerTexts.noMatch(typed)
            // Pack tabs come only from packs, so their ids are also in installed; any pack tab
            // that is empty without a query gets this text.
            tab.kind == StickerTabKind.Pack && installed.value.any { it.id == tab.key } ->
                "Alle Sticker dieses Packs sind versteckt"
            // With some visible sticker present, the fixed tabs get a hint on how to fill them;
            // with none, every tab gets the no-packs hint.
            packs.any { it.stickers.isNotEmpty() } -> when (tab.kind) {
                StickerTabKind.Recents -> "Zuletzt genutzte Sticker erscheinen hier"
                StickerTabKind.Favorites -> "Markier einen Sticker als Favorit, dann liegt er hier"
                StickerTabKind.Pack -> "Noch keine Sticker-Packs — im Tab „Sticker“ liegt das Regal mit der Werkstatt"
            }
            else -> "Noch keine Sticker-Packs — im Tab „Sticker“ liegt das Regal mit der Werkstatt"
        }
}
