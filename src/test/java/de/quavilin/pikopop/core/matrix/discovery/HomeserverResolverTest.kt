/*
 * Tests HomeserverResolver against a MockWebServer over HTTPS, with a certificate made for the
 * server's host name and an OkHttp client whose trust holds only that certificate.
 * serveRelocatedTo answers the client .well-known with a base URL under /matrix, then the versions
 * and login endpoints below it, and gives 404 for every other path. The tests check the resolved
 * info for a plain host and port, for a pasted URL with an upper-case scheme and trailing slash,
 * and an Unreachable result once the server is shut down.
 */
package de.quavilin.pikopop.core.matrix.discovery

import de.quavilin.pikopop.core.matrix.model.HomeserverDiscovery
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HomeserverResolverTest {

    private val server = MockWebServer()
    private val certificate = HeldCertificate.Builder().addSubjectAlternativeName(server.hostName).build()
    private val client = HandshakeCertificates.Builder().addTrustedCertificate(certificate.certificate).build()
        .let { OkHttpClient.Builder().sslSocketFactory(it.sslSocketFactory(), it.trustManager).build() }
    private val resolver = HomeserverResolver(httpClient = client)

    init {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false)
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun wellKnownRelocatesTheApiAndThePasswordFlowIsFound() = runBlocking {
        val base = server.url("/matrix").toString()
        serveRelocatedTo(base)
        val name = "${server.hostName}:${server.port}"

        val info = (resolver.resolve(name) as HomeserverDiscovery.Resolved).info

        assertEquals(base, info.baseUrl)
        assertEquals(name, info.delegatedFrom)
        assertTrue(info.usesPasswordLogin)
        // The login endpoint lists only m.login.password among its flows, so no OIDC support may
        // be reported.
        assertFalse(info.supportsOidc)
    }

    @Test
    fun aPastedAddressWithItsSchemeInCapitalsAndASlashResolvesAsItsHostAndABaseUrlWithASlashToo() = runBlocking {
        val base = server.url("/matrix/").toString()
        serveRelocatedTo(base)
        val name = "${server.hostName}:${server.port}"

        val info = (resolver.resolve("HTTPS://$name/") as HomeserverDiscovery.Resolved).info

        assertEquals(name, info.serverName)
        // The dispatcher answers only paths starting /matrix/_matrix/, so with a base ending in a
        // slash the resolver has to drop it before appending paths; the expected baseUrl is the
        // base without that slash.
        assertEquals(base.trimEnd('/'), info.baseUrl)
    }

    @Test
    fun aServerThatDoesNotAnswerIsUnreachable() = runBlocking {
        val name = "${server.hostName}:${server.port}"
        // The name is taken while the server listens; after shutdown nothing answers on that port.
        server.shutdown()

        assertTrue(resolver.resolve(name) is HomeserverDiscovery.Unreachable)
    }

    /** A `.well-known` that relocates the API to [base], and the API under `/matrix` with a password flow. */
    private fun serveRelocatedTo(base: String) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/.well-known/matrix/client" -> json("""{"m.homeserver":{"base_url":"$base"}}""")
                "/matrix/_matrix/client/versions" -> json("""{"versions":["v1.11"]}""")
                "/matrix/_matrix/client/v3/login" -> json("""{"flows":[{"type":"m.login.password"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
}
