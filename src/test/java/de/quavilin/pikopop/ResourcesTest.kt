/*
 * Checks under Robolectric that R.string.app_name resolves to PikoPop, showing the app's resources
 * are linked into the test run.
 */
package de.quavilin.pikopop

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    @Test
    fun appNameComesFromTheLinkedResourceApk() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        assertEquals("PikoPop", context.getString(R.string.app_name))
    }
}
