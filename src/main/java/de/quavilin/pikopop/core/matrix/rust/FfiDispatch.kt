package de.quavilin.pikopop.core.matrix.rust

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs a call into the Matrix Rust core on [Dispatchers.IO] and captures any
 * failure as a [Result].
 */
internal suspend fun <T> ffi(block: suspend () -> T): Result<T> =
    withContext(Dispatchers.IO) { runCatching { block() } }

/**
 * Like [ffi], but lets a failure propagate to the caller as a thrown exception
 * instead of capturing it.
 */
internal suspend fun <T> offMainThread(block: suspend () -> T): T =
    withContext(Dispatchers.IO) { block() }
