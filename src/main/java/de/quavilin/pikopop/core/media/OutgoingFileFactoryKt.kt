@file:JvmName("OutgoingFileFactoryKt")

package de.quavilin.pikopop.core.media

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns

/**
 * The display name a picker gave [source] — one query, absence on
 * anything that refuses it.
 */
internal fun displayNameOf(resolver: ContentResolver, source: Uri): String? = runCatching {
    resolver.query(source, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { cursor -> if (cursor.moveToFirst()) cursor.getString(0) else null }
}.getOrNull()

internal const val MAX_STAGING_ATTEMPTS = 100

internal const val UNREADABLE = "Die Datei konnte nicht gelesen werden"

internal const val EMPTY = "Die Datei ist leer"
