package de.quavilin.pikopop.shortcut

import de.quavilin.pikopop.core.matrix.push.ConversationShortcut

/** 公開先の境界線: 望まれたセットの配信だけを担う。 */
interface ConversationShortcutSink {
    /** 望まれたセットを一括置換で公開する。 */
    suspend fun publish(shortcuts: List<ConversationShortcut>)

    /** 全削除。 */
    fun removeAll()
}
