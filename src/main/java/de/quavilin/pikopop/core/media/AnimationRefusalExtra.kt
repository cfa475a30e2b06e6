/*
 * Lets a load carry its AnimationRefusal in Coil request extras. The builder extension stores it
 * under KEY, and loading code reads it back from Extras or Options.
 */
package de.quavilin.pikopop.core.media

import coil3.Extras
import coil3.getExtra
import coil3.request.ImageRequest
import coil3.request.Options

/** Where a load's [AnimationRefusal] travels: in the request's extras. */
object AnimationRefusalExtra {
    /**
     * Defaults to null, so a request built without animationRefusal yields no refusal from either
     * lookup.
     */
    val KEY = Extras.Key<AnimationRefusal?>(default = null)

    fun refusalOf(extras: Extras): AnimationRefusal? = extras[KEY]

    fun refusalOf(options: Options): AnimationRefusal? = options.getExtra(KEY)

    fun ImageRequest.Builder.animationRefusal(refusal: AnimationRefusal): ImageRequest.Builder =
        apply { extras[KEY] = refusal }
}
