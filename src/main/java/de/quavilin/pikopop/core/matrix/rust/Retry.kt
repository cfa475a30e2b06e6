/*
 * Retries sending a timeline event as SendRetryPlan directs.
 */
package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.model.TimelineEvent
import de.quavilin.pikopop.core.matrix.room.SendRetry
import de.quavilin.pikopop.core.matrix.room.SendRetryPlan

internal suspend fun retry(event: TimelineEvent, roomTimeline: RustRoomTimeline): Result<Unit> =
    when (val retry = SendRetryPlan.of(event)) {
        SendRetry.ReviveQueue -> roomTimeline.sendQueue.enable()
        is SendRetry.Impossible -> Result.failure(IllegalStateException(retry.reason))
        is SendRetry.Resend -> roomTimeline.resend(event, retry)
    }
