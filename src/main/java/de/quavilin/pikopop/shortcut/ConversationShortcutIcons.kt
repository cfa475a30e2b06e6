/*
 * Decides which icon each shortcut gets. It fetches the avatar as a 192 px square thumbnail and
 * returns the raw bytes for the Android layer to draw. A missing reference, a failed load or empty
 * bytes all give AppMark.
 */
package de.quavilin.pikopop.shortcut

import de.quavilin.pikopop.core.matrix.MediaRepository
import de.quavilin.pikopop.core.matrix.model.MediaThumbnail
import de.quavilin.pikopop.core.matrix.model.avatarMediaRef
import de.quavilin.pikopop.core.matrix.push.ConversationShortcut
import javax.inject.Inject
import javax.inject.Singleton

/**
 * シェルフ用アイコンの準備。アバターをサムネイルの bytes として取得し、
 * アバターが無い・取得失敗・空の場合はアプリマークで埋める。
 */
@Singleton
class ConversationShortcutIcons @Inject constructor(
    private val repository: MediaRepository,
) {
    suspend fun iconFor(shortcut: ConversationShortcut): ShortcutIcon {
        // avatarMediaRef returning null ends the lookup early, with no repository call.
        val avatar = avatarMediaRef(shortcut.avatarUrl) ?: return ShortcutIcon.AppMark
        // A failed Result and an empty byte array both map to AppMark, so an Avatar never holds
        // empty bytes.
        val bytes = repository
            .loadMedia(avatar, MediaThumbnail(AVATAR_EDGE, AVATAR_EDGE))
            .getOrNull()
            ?.takeIf(ByteArray::isNotEmpty)
            ?: return ShortcutIcon.AppMark
        return ShortcutIcon.Avatar(bytes)
    }

    companion object {
        const val ADAPTIVE_CANVAS = 288 // [px] アダプティブアイコンのキャンバス一辺
        /**
         * This value is both the requested thumbnail size and the edge of the drawn square, and
         * 192 / 288 = 72 / 108.
         */
        const val AVATAR_EDGE = 192 // [px] キャンバス内のアバター一辺 — 72/108 の比率
    }
}
