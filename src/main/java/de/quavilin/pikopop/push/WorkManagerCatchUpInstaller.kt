/*
 * Maps a CatchUpPlan onto WorkManager under one unique work name, so at most one catch-up job
 * exists. Periodic enqueues or updates that job; Cancelled removes it.
 */
package de.quavilin.pikopop.push

import android.content.Context

import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import de.quavilin.pikopop.core.matrix.sync.CatchUpPlan

import java.util.concurrent.TimeUnit

/**
 * Enqueueing and cancelling both find the job by this name, so work enqueued under another name
 * would be missed.
 */
private const val UNIQUE_NAME = "piko-catch-up"

/**
 * Schedules or cancels the periodic catch-up work according to a [CatchUpPlan].
 */
class WorkManagerCatchUpInstaller(private val context: Context) : CatchUpInstaller {

    override fun install(plan: CatchUpPlan) {
        val work = WorkManager.getInstance(context)
        // With UPDATE, an already enqueued job keeps running and gets the new interval and
        // constraints instead of being replaced.
        when (plan) {
            // `cancelUniqueWork` finds the work by its name; if none was enqueued it does nothing.
            CatchUpPlan.Cancelled -> work.cancelUniqueWork(UNIQUE_NAME)
            is CatchUpPlan.Periodic ->
                work.enqueueUniquePeriodicWork(UNIQUE_NAME, ExistingPeriodicWorkPolicy.UPDATE, request(plan))
        }
    }

    /**
     * WorkManager clamps periodic intervals below its 15-minute minimum up to 15 minutes.
     */
    private fun request(plan: CatchUpPlan.Periodic) =
        PeriodicWorkRequest.Builder(CatchUpWorker::class.java, plan.intervalMinutes, TimeUnit.MINUTES)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(if (plan.requiresNetwork) NetworkType.CONNECTED else NetworkType.NOT_REQUIRED)
                    .build(),
            )
            .build()
}
