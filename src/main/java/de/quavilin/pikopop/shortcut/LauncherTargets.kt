/*
 * Maps the two custom launcher intent actions to their targets. Any other action, or a null one,
 * gives null, so callers can ignore unrelated intents.
 */
package de.quavilin.pikopop.shortcut

/**
 * ランチャーシェルフ2枠のインテントアクション定数と、その目的地への対応付け。
 */
object LauncherTargets {
    const val SHELF_ACTION = "de.quavilin.pikopop.action.STICKER_SHELF"
    const val WORKSHOP_ACTION = "de.quavilin.pikopop.action.STICKER_WORKSHOP"

    /** アクション文字列 → 目的地(対象外は null)。 */
    fun of(action: String?): LauncherTarget? = when (action) {
        SHELF_ACTION -> LauncherTarget.StickerShelf
        WORKSHOP_ACTION -> LauncherTarget.StickerWorkshop
        else -> null
    }
}
