package de.quavilin.pikopop.push

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import dagger.hilt.android.EntryPointAccessors
import de.quavilin.pikopop.core.matrix.sync.CatchUpResult
import de.quavilin.pikopop.core.matrix.sync.CatchUpSync

/**
 * Background worker that runs a catch-up sync for messages that arrived without a push.
 */
class CatchUpWorker(
    context: Context,
    parameters: WorkerParameters,
) : CoroutineWorker(context, parameters) {
    /**
     * Only a failed or throwing catch-up returns failure. An unavailable sync still counts as
     * success.
     */
    override suspend fun doWork(): Result {
        val sync =
            runCatching {
                EntryPointAccessors.fromApplication(applicationContext, CatchUpEntryPoint::class.java).catchUpSync()
            }.getOrElse { return Result.success() } // no sync available: nothing to do
        // A thrown exception is handled the same as CatchUpResult.Failed.
        val result = runCatching { sync.catchUp() }.getOrDefault(CatchUpResult.Failed)
        // Result.failure() ends this work without a retry.
        return if (result == CatchUpResult.Failed) Result.failure() else Result.success()
    }
}
