package de.quavilin.pikopop.core.media

/**
 * Where a GIF happens to be shown. Each site has its own pixel ceiling and its
 * own count of concurrent animations.
 */
enum class AnimationSite(val maxPixels: Long, val concurrent: Int) {
    Timeline(maxPixels = 640_000, concurrent = 7),
    /**
     * 512L keeps the product a Long; Grid's ceiling is 262,144 pixels.
     */
    Grid(maxPixels = 512L * 512, concurrent = 12),
}
