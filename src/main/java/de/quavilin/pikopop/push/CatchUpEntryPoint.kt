package de.quavilin.pikopop.push

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import de.quavilin.pikopop.core.matrix.sync.CatchUpSync

/**
 * Hilt entry point to the app-wide [CatchUpSync] for code that can't be injected.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface CatchUpEntryPoint {
    /**
     * Resolved from the SingletonComponent, so look it up through the application context.
     */
    fun catchUpSync(): CatchUpSync
}
