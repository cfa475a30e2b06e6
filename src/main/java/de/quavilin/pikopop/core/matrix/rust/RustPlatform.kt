package de.quavilin.pikopop.core.matrix.rust

import android.content.Context

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Pins the Matrix Rust SDK process-wide platform setup to exactly once.
 */
class RustPlatform(
    private val initializer: (Context) -> Unit = ::initNativePlatform,
) {
    private val initialized = AtomicBoolean(false)

    fun ensureInitialized(context: Context) {
        // Only the first caller runs the initializer. Later callers return at once, even before it
        // finishes, and a throwing initializer is never retried.
        if (initialized.compareAndSet(false, true)) {
            initializer(context)
        }
    }

    companion object {
        /**
         * Callers share this instance so the flag is process-wide. A separate instance would
         * initialize again.
         */
        val shared = RustPlatform()
    }
}
