/*
 * Returns null for every item, supplying no explicit grid key.
 */
package de.quavilin.pikopop.feature.timeline

internal object GalleryGridDefaultKey : (Any?) -> Nothing? {
        override
        fun invoke(item: Any?): Nothing? = null
    }
