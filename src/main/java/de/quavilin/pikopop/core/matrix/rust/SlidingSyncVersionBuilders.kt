package de.quavilin.pikopop.core.matrix.rust

import org.matrix.rustcomponents.sdk.SlidingSyncVersion
import org.matrix.rustcomponents.sdk.SlidingSyncVersionBuilder

/**
 * Maps the stored sliding-sync version name to the SDK builder. Only a name that parses as
 * [SlidingSyncVersion.NONE] selects [SlidingSyncVersionBuilder.NONE]; anything else selects
 * [SlidingSyncVersionBuilder.NATIVE].
 */
object SlidingSyncVersionBuilders {

    fun forStored(slidingSyncVersion: String): SlidingSyncVersionBuilder {
        // valueOf matches exact, case-sensitive names and throws on any other name. The caught
        // failure becomes null, which selects NATIVE.
        val version = runCatching { SlidingSyncVersion.valueOf(slidingSyncVersion) }.getOrNull()
        return if (version == SlidingSyncVersion.NONE) {
            SlidingSyncVersionBuilder.NONE
        } else {
            SlidingSyncVersionBuilder.NATIVE
        }
    }
}
