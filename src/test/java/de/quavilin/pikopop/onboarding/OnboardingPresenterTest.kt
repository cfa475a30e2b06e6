/*
 * Checks that skipping onboarding's push step is stored on disk and read back by a new presenter.
 * Each presenter gets real DataStore-backed onboarding preferences on a temp file, and a
 * PushRegistrar with no distributors and push switched off. The store loads on Dispatchers.IO, off
 * the test thread, so states are awaited with first under timeouts.
 */
package de.quavilin.pikopop.onboarding

import de.quavilin.pikopop.core.datastore.DataStoreOnboardingPreferences
import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.StoredPush
import de.quavilin.pikopop.push.DistributorApp
import de.quavilin.pikopop.push.NotificationPermission
import de.quavilin.pikopop.push.PushDistributors
import de.quavilin.pikopop.push.PushRegistrar
import de.quavilin.pikopop.unused
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnboardingPresenterTest {

    /** Push stays switched off: onboarding never gets past its own flag here. */
    private class OffPreferences : PushPreferences {
        /**
         * The default StoredPush; the setters ignore writes, so it never changes.
         */
        private val stored = MutableStateFlow(StoredPush())
        override fun state() = stored
        override suspend fun current() = stored.value
        override suspend fun setEndpoint(endpoint: String?, gatewayUrl: String?) = Unit
        override suspend fun setEnabled(enabled: Boolean) = Unit
        override suspend fun setDistributor(packageName: String?) = Unit
    }

    /**
     * No distributor app is installed or saved.
     */
    private object NoDistributors : PushDistributors {
        override fun installed() = emptyList<DistributorApp>()
        override fun saved(): String? = null
        override fun use(packageName: String) = Unit
        override fun register() = Unit
        override fun unregister() = Unit
        override fun forget() = Unit
    }

    private fun presenter(file: File, scope: CoroutineScope): OnboardingPresenter {
        // gatewayLookup and repository are unused(), so any path that reaches them fails the test.
        val registrar = PushRegistrar(
            distributors = NoDistributors,
            gatewayLookup = unused(),
            repository = unused(),
            preferences = OffPreferences(),
            notificationsPermitted = { true },
            deviceLabel = "Test",
        )
        val permission = object : NotificationPermission {
            override fun granted() = true
            // Permission is already granted and can't be asked for.
            override fun askable() = false
        }
        // The lambda points the store at the test's file, and scope runs the store, so cancelling
        // scope ends it.
        return OnboardingPresenter(registrar, NoDistributors, DataStoreOnboardingPreferences(scope) { file }, permission, scope)
    }

    @Test
    fun skippingSettlesThePushStepForGood() = runBlocking {
        // A fresh temp directory each run, so no flag from an earlier run is read.
        val file = File(kotlin.io.path.createTempDirectory("onboarding").toFile(), "piko_onboarding.preferences_pb")
        val firstJob = Job()
        val first = CoroutineScope(Dispatchers.IO + firstJob)
        val onboarding = presenter(file, first)
        // A non-null settled means the flag has loaded; before skipping, the push step is still
        // pending.
        assertEquals(true, withTimeout(20_000) { onboarding.state.first { it.settled != null } }.pending)

        onboarding.onSkipped()
        // Skipping stores the flag, which settles the step and clears pending.
        assertEquals(false, withTimeout(20_000) { onboarding.state.first { it.settled == true } }.pending)
        // DataStore allows one active store per file: the first must be gone before the second opens.
        firstJob.cancelAndJoin()

        // A new start reads the flag back: onboarding isn't offered again.
        val second = CoroutineScope(Dispatchers.IO + Job())
        // A second presenter with its own scope over the same file.
        val reopened = presenter(file, second)
        assertEquals(true, withTimeout(20_000) { reopened.state.first { it.settled != null } }.settled)
        // Ends the second store so it doesn't outlive the test.
        second.cancel()
    }
}
