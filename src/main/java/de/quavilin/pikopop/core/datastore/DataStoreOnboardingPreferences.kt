/*
 * Stores one onboarding flag, whether the push step is settled, in its own Preferences DataStore
 * file. pushStepSettled exposes the flag as a Flow that reads false until a value is first
 * written. setPushStepSettled writes the flag, and active collectors then receive the new value.
 */
package de.quavilin.pikopop.core.datastore

import android.content.Context

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit

import de.quavilin.pikopop.core.matrix.OnboardingPreferences

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** Filesystem name (no extension) of the onboarding Preferences DataStore. */
const val ONBOARDING_STORE_NAME = "piko_onboarding"

/**
 * This key name is what sits on disk, so renaming it makes stored values read as unset.
 */
private val PUSH_STEP_SETTLED = booleanPreferencesKey("push_step_settled")

/** Location of the onboarding Preferences DataStore's file. */
fun onboardingStoreFile(context: Context): File =
    File(context.filesDir, "datastore/$ONBOARDING_STORE_NAME.preferences_pb")

/**
 * [OnboardingPreferences] backed by its own Preferences DataStore — its own
 * file ([onboardingStoreFile]).
 */
internal class DataStoreOnboardingPreferences(
    scope: CoroutineScope,
    produceFile: () -> File,
) : OnboardingPreferences {

    // Only one DataStore instance may be active per file in a process.
    private val dataStore: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = scope,
        produceFile = produceFile,
    )

    // A missing key maps to false, so a fresh store reports the step as unsettled.
    override fun pushStepSettled(): Flow<Boolean> =
        dataStore.data.map { it[PUSH_STEP_SETTLED] ?: false }

    override suspend fun setPushStepSettled(settled: Boolean) {
        dataStore.edit { it[PUSH_STEP_SETTLED] = settled }
    }
}
