package de.quavilin.pikopop.feature.timeline

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens a point in the user's own map app.
 *
 * The failure is a return value, never an exception: the caller shows it in the card.
 */
object MapsOpener {
    /** @return false when nothing on this device can show the point. */
    fun open(
        context: Context,
        uri: String,
    ): Boolean =
        try {
            // Only ActivityNotFoundException becomes false. Any other exception from startActivity
            // still reaches the caller.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
            )
            true
        } catch (refused: ActivityNotFoundException) {
            // No app on this device can show the point.
            false
        }
}
