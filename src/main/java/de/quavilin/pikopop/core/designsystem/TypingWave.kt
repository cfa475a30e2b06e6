package de.quavilin.pikopop.core.designsystem

import kotlin.math.PI
import kotlin.math.cos

/**
 * The typing-indicator wave as pure, JVM-testable math: each dot rests at the bottom of its bubble
 * and, in sequence (staggered [STAGGER] apart), hops up one [HOP]-period arc before settling again.
 */
object TypingWave {
    const val DOT_COUNT = 3
    const val PERIOD_MILLIS = 1200
    const val RESTING_ALPHA = 0.4f
    private const val HOP = 0.5f
    private const val STAGGER = 0.16f

    /** [phase] runs 0 -> 1 over one wave period, the cycle restarting at 1 == 0. */
    fun pose(
        dot: Int,
        phase: Float,
    ): TypingDotPose {
        // Example: dot 2 at phase 0.1 gives (0.1 - 0.32).mod(1) = 0.78, past HOP, so it rests.
        val where = (phase.mod(1f) - dot * STAGGER).mod(1f)
        val lift =
            if (where < HOP) {
                ((1.0 - cos(where * (2 * PI) / HOP)) / 2).toFloat()
            } else {
                0f
            }
        // Alpha runs from 0.4 at rest to 1 at the arc top, where lift is 1 at where = 0.25.
        return TypingDotPose(lift = lift, alpha = RESTING_ALPHA + (1f - RESTING_ALPHA) * lift)
    }
}
