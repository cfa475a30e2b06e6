package de.quavilin.pikopop.core.media

import coil3.Extras
import coil3.getExtra
import coil3.request.ImageRequest
import coil3.request.Options

object AnimationSiteExtra {
    /** Memory cache key extra that tells the sites apart. */
    const val CACHE_KEY = "animations-standort"

    /**
     * A request that never set a site counts as Timeline.
     */
    val KEY = Extras.Key(default = AnimationSite.Timeline)

    /**
     * A null stored under the key still reads back as Timeline.
     */
    fun siteOf(extras: Extras): AnimationSite = extras[KEY] ?: KEY.default

    fun siteOf(options: Options): AnimationSite = options.getExtra(KEY)

    /**
     * A GIF held once per site: the same file at two ceilings is two different
     * pictures, and the memory cache has to tell them apart.
     */
    fun cacheKeyValue(site: AnimationSite): String = site.name.lowercase()

    /** Sites with different ceilings are different pictures to the cache. */
    fun ImageRequest.Builder.animationSite(site: AnimationSite): ImageRequest.Builder = apply {
        // The extra carries the site to the load; only the cache key below separates the cached
        // results.
        extras[KEY] = site
        memoryCacheKeyExtra(CACHE_KEY, cacheKeyValue(site))
    }
}
