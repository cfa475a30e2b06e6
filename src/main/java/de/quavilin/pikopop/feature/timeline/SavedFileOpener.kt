package de.quavilin.pikopop.feature.timeline

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Öffnet eine gespeicherte Datei in einer anderen App des Geräts.
 */
object SavedFileOpener {

    /** Gibt `false` zurück, wenn keine App die Datei öffnen kann. */
    fun open(context: Context, offer: SavedFileOffer): Boolean {
        // Only a missing handler app becomes false; any other exception from startActivity still
        // reaches the caller.
        return try {
            context.startActivity(viewing(offer))
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    /**
     * `FLAG_GRANT_READ_URI_PERMISSION` gibt der öffnenden App das Leserecht auf die URI.
     */
    private fun viewing(offer: SavedFileOffer): Intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(offer.uri), offer.mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
