package de.quavilin.pikopop.core.media

import android.graphics.Bitmap

/** Lifts the subject out of a photo. */
interface BackgroundRemover {

    /** Returns the outcome of removing the background from [bitmap]. */
    suspend fun cutOut(bitmap: Bitmap): BackgroundRemoval
}
