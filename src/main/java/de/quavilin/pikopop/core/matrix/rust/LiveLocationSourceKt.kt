@file:JvmName("LiveLocationSourceKt")

package de.quavilin.pikopop.core.matrix.rust

// Values beyond the signed range saturate instead of wrapping negative.
internal fun UInt.toIndex(): Int = if (this > Int.MAX_VALUE.toUInt()) Int.MAX_VALUE else toInt()

/**
 * Clamps instead of wrapping negative: ULong.MAX_VALUE becomes Long.MAX_VALUE.
 */
internal fun ULong.saturatedMillis(): Long = if (this > Long.MAX_VALUE.toULong()) Long.MAX_VALUE else toLong()

// Successes pass through; failures are translated by LiveLocationMapping.
internal fun <T> Result<T>.asLiveLocationResult(): Result<T> =
    exceptionOrNull()?.let { Result.failure(LiveLocationMapping.failure(it)) } ?: this
