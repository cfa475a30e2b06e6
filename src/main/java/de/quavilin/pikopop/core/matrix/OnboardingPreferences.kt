package de.quavilin.pikopop.core.matrix

import kotlinx.coroutines.flow.Flow

/** Onboarding-own flags the SDK store has no business knowing about. */
interface OnboardingPreferences {
    /** Whether the push-settling wait after sign-in already ran once. */
    fun pushStepSettled(): Flow<Boolean>

    /**
     * Marks the push-settling wait after sign-in as already run.
     */
    suspend fun setPushStepSettled(settled: Boolean)
}
