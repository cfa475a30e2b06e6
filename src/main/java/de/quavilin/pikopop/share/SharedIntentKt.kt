@file:JvmName("SharedIntentKt")

package de.quavilin.pikopop.share

import android.content.Intent
import android.net.Uri
import androidx.core.content.IntentCompat

/**
 * Reads the part of an incoming Intent that this app cares about.
 *
 * Returns null for anything that is not a share (a launcher tap, a deep link).
 */
fun sharedIntentOf(source: Intent?): SharedIntent? {
    if (source == null) return null
    val action = source.action ?: return null
    if (action != Intent.ACTION_SEND && action != Intent.ACTION_SEND_MULTIPLE) return null
    return SharedIntent(
        action = action,
        mimeType = source.type,
        text = source.getStringExtra(Intent.EXTRA_TEXT),
        uris = streamUris(source),
    )
}

/**
 * Any exception while reading the extras gives an empty list, so a malformed stream extra reads as
 * a text-only share.
 */
private fun streamUris(intent: Intent): List<String?> =
    runCatching {
        if (intent.action == Intent.ACTION_SEND_MULTIPLE) {
            // Null entries stay null, hence List<String?>.
            IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)
                ?.map { it?.toString() } ?: emptyList()
        } else {
            // A missing stream gives an empty list, not a list holding one null.
            listOfNotNull(
                IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)?.toString(),
            )
        }
    }.getOrDefault(emptyList())
