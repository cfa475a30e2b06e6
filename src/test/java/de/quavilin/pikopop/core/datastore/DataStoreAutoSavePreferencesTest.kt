/*
 * Checks that auto-save settings and the set of saved events outlive the store instance: one
 * DataStoreAutoSavePreferences writes into a file in a temporary directory, its scope's job is
 * cancelled and joined, and a second instance over the same file must read back enabled, a null
 * member limit and the marked event. Ending the first job before reopening keeps only one instance
 * working on the file at a time.
 */
package de.quavilin.pikopop.core.datastore

import de.quavilin.pikopop.core.matrix.AutoSaveSettings
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DataStoreAutoSavePreferencesTest {

    @Test
    fun settingsOutliveTheStoreInstance() = runBlocking {
        val file = File(createTempDirectory(), "$AUTO_SAVE_STORE_NAME.preferences_pb")
        val firstJob = Job()
        DataStoreAutoSavePreferences(CoroutineScope(Dispatchers.IO + firstJob)) { file }.apply {
            setEnabled(true)
            setMemberLimit(null)
            markSaved("\$event")
        }
        firstJob.cancelAndJoin()

        val reopened = DataStoreAutoSavePreferences(CoroutineScope(Dispatchers.IO + Job())) { file }

        assertEquals(AutoSaveSettings(enabled = true, memberLimit = null), reopened.settings().first())
        assertTrue(reopened.wasSaved("\$event"))
    }

    private fun createTempDirectory(): File = kotlin.io.path.createTempDirectory("store").toFile().apply { deleteOnExit() }
}
