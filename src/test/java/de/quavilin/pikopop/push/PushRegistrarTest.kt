package de.quavilin.pikopop.push

import de.quavilin.pikopop.core.matrix.PushPreferences
import de.quavilin.pikopop.core.matrix.PushRepository
import de.quavilin.pikopop.core.matrix.StoredPush
import de.quavilin.pikopop.core.matrix.push.GatewayLookup
import de.quavilin.pikopop.core.matrix.push.PushGatewayLookup
import de.quavilin.pikopop.core.matrix.push.PusherRegistration
import de.quavilin.pikopop.unused
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class PushRegistrarTest {

    @Test
    fun aNewEndpointThatTheServerRefusesLeavesNoRegistrationBehind() = runBlocking {
        val notify = "https://push.piko.test/_matrix/push/v1/notify"
        val stored = MutableStateFlow(StoredPush(true, "org.up", "https://up.piko.test/alt", notify))
        val preferences = object : PushPreferences {
            override fun state() = stored
            override suspend fun current() = stored.value
            override suspend fun setEndpoint(endpoint: String?, gatewayUrl: String?) = stored.update { it.copy(endpoint = endpoint, gatewayUrl = gatewayUrl) }
            override suspend fun setEnabled(enabled: Boolean) = stored.update { it.copy(enabled = enabled) }
            override suspend fun setDistributor(packageName: String?) = stored.update { it.copy(distributor = packageName) }
        }
        val distributors = object : PushDistributors by unused<PushDistributors>() {
            override fun installed() = listOf(DistributorApp("org.up", "Verteiler"))
            override fun register() = Unit
        }
        val gateway = object : PushGatewayLookup {
            override suspend fun lookup(endpointUrl: String) = GatewayLookup.Available(notify)
        }
        val removed = mutableListOf<String>()
        val repository = object : PushRepository by unused<PushRepository>() {
            override suspend fun removePusher(pushkey: String) = Result.success(Unit).also { removed += pushkey }
            override suspend fun registerPusher(registration: PusherRegistration) = Result.failure<Unit>(IllegalStateException("abgelehnt"))
        }
        val registrar = PushRegistrar(distributors, gateway, repository, preferences, { true }, "Test")

        registrar.onEndpoint("https://up.piko.test/neu")
        registrar.refresh()

        // The old pusher is gone from the server, so the app must not show it as registered.
        assertEquals(listOf("https://up.piko.test/alt"), removed)
        assertEquals(PushState.Registering(DistributorApp("org.up", "Verteiler")), registrar.state.value)
    }
}
