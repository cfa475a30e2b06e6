/*
 * Turns conversation shortcuts into long-lived dynamic launcher shortcuts. publish first asks
 * ConversationShortcutIcons for every icon, then builds each ShortcutInfoCompat with a Person and
 * a view intent to MainActivity, and hands the whole list over in one call. Avatar bytes are drawn
 * centred onto a transparent adaptive canvas, and any decode or draw failure falls back to the
 * launcher icon. removeAll clears only the dynamic shortcuts.
 */
package de.quavilin.pikopop.shortcut

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import androidx.core.app.Person
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import de.quavilin.pikopop.MainActivity
import de.quavilin.pikopop.R
import de.quavilin.pikopop.core.matrix.push.ConversationShortcut
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [ShortcutManagerCompat] での配信。公開は setDynamicShortcuts の一括置換のみで、
 * 動的ショートカット以外は触らない。ショートカットは long-lived として登録する。
 */
@Singleton
class AndroidConversationShortcuts @Inject constructor(
    @ApplicationContext private val context: Context,
    private val icons: ConversationShortcutIcons,
) : ConversationShortcutSink {

    override suspend fun publish(shortcuts: List<ConversationShortcut>) {
        // Icons load one after another, in list order, before anything is published, so one slow
        // avatar load holds back the whole set.
        val infos = shortcuts.map { conversation -> toCompat(conversation, icons.iconFor(conversation)) }
        // The given list replaces the whole dynamic set, so conversations missing from it
        // disappear, and an empty list leaves no dynamic shortcuts.
        ShortcutManagerCompat.setDynamicShortcuts(context, infos)
    }

    override fun removeAll() {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context)
    }

    /**
     * The shortcut ID is conversation.id, and the same label is used as both the short and the
     * long label.
     */
    private fun toCompat(
        conversation: ConversationShortcut,
        icon: ShortcutIcon,
    ): ShortcutInfoCompat =
        ShortcutInfoCompat.Builder(context, conversation.id)
            .setShortLabel(conversation.label)
            .setLongLabel(conversation.label)
            .setIcon(icon.toIconCompat())
            .setLongLived(true)
            .setPerson(person(conversation))
            .setIntent(
                Intent(context, MainActivity::class.java).apply {
                    // A VIEW action with an https URI lets MainActivity handle the shortcut like
                    // an opened room link.
                    action = Intent.ACTION_VIEW
                    // ルームへの matrix.to リンクとして MainActivity に渡す。
                    data = Uri.parse("https://matrix.to/#/${conversation.roomId}")
                },
            )
            .build()

    /**
     * The person key is the room ID, so shortcuts for the same room carry the same person
     * identity.
     */
    private fun person(conversation: ConversationShortcut): Person =
        Person.Builder()
            .setName(conversation.label)
            .setKey(conversation.roomId)
            .build()

    /**
     * runCatching catches both an undecodable image and a drawing error, so one bad avatar falls
     * back to the app mark instead of stopping the publish.
     */
    private fun ShortcutIcon.toIconCompat(): IconCompat = when (this) {
        ShortcutIcon.AppMark -> appMark()
        is ShortcutIcon.Avatar -> runCatching { IconCompat.createWithAdaptiveBitmap(adaptiveCanvas(bytes)) }
            .getOrElse { appMark() }
    }

    /**
     * アダプティブアイコンのキャンバスに、正方形アバターを 72/108 サイズで
     * 中央配置する(キャンバスの四隅は透明)。デコードできなければ例外。
     */
    private fun adaptiveCanvas(bytes: ByteArray): Bitmap {
        // decodeByteArray returns null for bytes it cannot decode, and requireNotNull turns that
        // into an exception that toIconCompat catches.
        val source = requireNotNull(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
        val canvas = Bitmap.createBitmap(
            ConversationShortcutIcons.ADAPTIVE_CANVAS,
            ConversationShortcutIcons.ADAPTIVE_CANVAS,
            Bitmap.Config.ARGB_8888,
        )
        // With a 288 px canvas and a 192 px avatar, inset is (288 − 192) / 2 = 48, so the avatar
        // fills 48..240 on both axes. A null source rect scales the whole bitmap into that square,
        // which stretches images that are not square.
        val inset = (ConversationShortcutIcons.ADAPTIVE_CANVAS - ConversationShortcutIcons.AVATAR_EDGE) / 2
        Canvas(canvas).drawBitmap(
            source,
            null,
            Rect(
                inset,
                inset,
                inset + ConversationShortcutIcons.AVATAR_EDGE,
                inset + ConversationShortcutIcons.AVATAR_EDGE,
            ),
            null,
        )
        return canvas
    }

    /**
     * The launcher mipmap is the shared fallback for a missing avatar and for a failed one.
     */
    private fun appMark(): IconCompat = IconCompat.createWithResource(context, R.mipmap.ic_launcher)
}
