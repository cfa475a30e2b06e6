package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.sync.CatchUpPlan

/**
 * Puts a [CatchUpPlan] into effect.
 */
interface CatchUpInstaller {
    /**
     * Called once per distinct plan; any exception it throws is swallowed by the caller.
     */
    fun install(plan: CatchUpPlan)
}
