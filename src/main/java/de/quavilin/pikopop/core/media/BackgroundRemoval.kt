package de.quavilin.pikopop.core.media

import android.graphics.Bitmap

/**
 * What came out of "remove the background". Every case other than [CutOut]
 * carries no new picture, so the caller keeps the original.
 */
sealed interface BackgroundRemoval {

    /** The subject with the background removed. */
    data class CutOut(val bitmap: Bitmap) : BackgroundRemoval

    /** The model looked and saw no subject. */
    data object NoSubject : BackgroundRemoval

    /** Background removal cannot run on this device. */
    data class Unavailable(val reason: String) : BackgroundRemoval

    /** Background removal is not ready yet; a later attempt may work. */
    data class NotReady(val reason: String) : BackgroundRemoval
}
