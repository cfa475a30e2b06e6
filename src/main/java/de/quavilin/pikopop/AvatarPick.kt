package de.quavilin.pikopop

import android.content.Context
import android.net.Uri

import de.quavilin.pikopop.core.media.AvatarImage
import de.quavilin.pikopop.core.media.AvatarImageFactory

// Stages the picked image in the cache dir and reports the result.
suspend fun pickAvatar(
    context: Context,
    uri: Uri,
    onAvatarPicked: (AvatarImage) -> Unit,
    onAvatarPickFailed: (String) -> Unit,
) {
    // Exactly one callback fires per call; a failure without a message reports the fixed fallback
    // text.
    AvatarImageFactory.stage(context.contentResolver, uri, context.cacheDir)
        .onSuccess(onAvatarPicked)
        .onFailure { onAvatarPickFailed(it.message ?: "Dieses Bild konnte nicht vorbereitet werden") }
}
