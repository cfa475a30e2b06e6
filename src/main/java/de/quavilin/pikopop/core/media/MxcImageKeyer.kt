package de.quavilin.pikopop.core.media

import coil3.key.Keyer
import coil3.request.Options

/** Memory-cache key of an [MxcImage]: its [MxcImage.cacheKey]. */
class MxcImageKeyer : Keyer<MxcImage> {
    override fun key(data: MxcImage, options: Options): String? = data.cacheKey
}
