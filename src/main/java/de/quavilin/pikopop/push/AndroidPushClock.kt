package de.quavilin.pikopop.push

import android.os.Process
import android.os.SystemClock
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Reads the wall clock and the process's running time.
 */
@Singleton
class AndroidPushClock @Inject constructor() : PushClock {

    /**
     * The wall clock can jump when the time is changed, so it does not suit measuring durations.
     */
    override fun nowMillis(): Long = System.currentTimeMillis()

    /**
     * How long this process has been running, measured on the monotonic elapsed-realtime clock.
     */
    override fun processAgeMillis(): Long =
        SystemClock.elapsedRealtime() - Process.getStartElapsedRealtime()
}
