/*
 * Wraps the text in a plain-text clip labelled "Nachricht" and sets it as the clipboard's current
 * entry.
 */
package de.quavilin.pikopop.feature.timeline

import android.content.ClipData

import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/** Lesbarer Text geht direkt in die Zwischenablage. */
internal suspend fun copyTextToClipboard(clipboard: Clipboard, text: String) {
    clipboard.setClipEntry(
        ClipEntry(ClipData.newPlainText("Nachricht", text)),
    )
}
