// Stand-in for the homeserver's HTTP side that the app calls itself with OkHttp (discovery,
// versions, OAuth metadata and sign-in page, login, devices, keys/query, presence, push rules,
// pushers, room state, account page) and for the push gateway (/_matrix/push/v1/notify). It answers
// from the same in-memory state as the SDK stand-in (Homeserver.kt), over https on a loopback port
// with a certificate made by okhttp-tls. start() also makes the JVM trust that certificate, so it
// must run before the app builds its OkHttpClient. Settings: `pikopop.standin.port` (0 or unset:
// a free port) and `pikopop.standin.host` (a name of this machine's loopback, default localhost);
// the run then names the homeserver as `<host>:<port>`.
package org.matrix.rustcomponents.sdk

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.io.FileInputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.KeyStore
import java.security.MessageDigest
import java.util.Base64
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

/**
 * Each request runs through answer and route, which pick a handler by the raw path; every handler
 * reads or edits the shared Homeserver state under its read and edit blocks. A throw inside route
 * becomes a Matrix error body, and a throw that escapes answer still gets a bare 500 from the use
 * helper at the end.
 */
internal const val PORT_PROPERTY = "pikopop.standin.port"
internal const val HOST_PROPERTY = "pikopop.standin.host"

private class HttpAnswer(val status: Int, val body: String, val type: String = "application/json", val location: String? = null)

private fun json(status: Int = 200, build: kotlinx.serialization.json.JsonObjectBuilder.() -> Unit) =
    HttpAnswer(status, buildJsonObject(build).toString())

private fun error(status: Int, code: String, message: String) = json(status) {
    put("errcode", code)
    put("error", message)
}

object StandInHomeserver {
    /** The https base URL once started. */
    @Volatile var baseUrl: String? = null
        private set

    /** Starts the HTTPS side once and makes this JVM trust its certificate; gives its base URL. */
    @Synchronized
    fun start(): String {
        baseUrl?.let { return it }
        val host = System.getProperty(HOST_PROPERTY) ?: "localhost"
        val root = HeldCertificate.Builder().certificateAuthority(0).commonName("PikoPop stand-in CA").build()
        val leaf = HeldCertificate.Builder().commonName(host).addSubjectAlternativeName(host).signedBy(root).build()
        val serverCerts = HandshakeCertificates.Builder().heldCertificate(leaf, root.certificate).build()
        trust(root)
        val https = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), System.getProperty(PORT_PROPERTY)?.toIntOrNull() ?: 0), 0)
        https.httpsConfigurator = HttpsConfigurator(serverCerts.sslContext())
        // While unreachable, a request is closed unanswered.
        https.createContext("/") { exchange -> exchange.use { if (Homeserver.online) answer(it) } }
        https.start()
        return "https://$host:${https.address.port}".also { baseUrl = it }
    }

    /** Starts the homeserver again from the seed at [seedPath] (or the one already named). */
    fun reset(seedPath: String? = null) {
        seedPath?.let { System.setProperty(SEED_PROPERTY, it) }
        Homeserver.reset()
        Homeserver.changed()
    }

    /** Whether the homeserver can be reached (sending, sync, HTTP); a test switches it to try the offline paths. */
    var online: Boolean
        get() = Homeserver.online
        set(value) {
            Homeserver.online = value
            Homeserver.changed()
        }

    /** Adds the stand-in's root to the JVM's default trust store (the JDK's own roots stay). */
    private fun trust(root: HeldCertificate) {
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null) }
        val cacerts = File(System.getProperty("java.home"), "lib/security/cacerts")
        if (cacerts.isFile) {
            val jdk = KeyStore.getInstance(KeyStore.getDefaultType())
            FileInputStream(cacerts).use { jdk.load(it, null) }
            jdk.aliases().toList().forEach { store.setCertificateEntry(it, jdk.getCertificate(it)) }
        }
        store.setCertificateEntry("pikopop-stand-in", root.certificate)
        val file = File.createTempFile("pikopop-stand-in", ".p12").apply { deleteOnExit() }
        val password = "stand-in"
        file.outputStream().use { store.store(it, password.toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", password)
    }

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().decodeToString()
        // Every MatrixApi error except NotFound is sent as 403, and any other throw as 400
        // M_BAD_JSON. A Matrix homeserver instead picks the status that belongs to each error
        // code.
        val answer = runCatching { route(exchange, body) }.getOrElse {
            when (it) {
                is ClientException.MatrixApi -> error(if (it.kind == ErrorKind.NotFound) 404 else 403, it.code, it.msg)
                else -> error(400, "M_BAD_JSON", it.message ?: it.javaClass.simpleName)
            }
        }
        answer.location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.responseHeaders.add("Content-Type", answer.type)
        val bytes = answer.body.toByteArray()
        exchange.sendResponseHeaders(answer.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    private fun decode(part: String) = URLDecoder.decode(part.replace("+", "%2B"), "UTF-8")

    private fun form(body: String): Map<String, String> =
        body.split("&").filter { "=" in it }.associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }

    private fun route(exchange: HttpExchange, body: String): HttpAnswer {
        val method = exchange.requestMethod
        val raw = exchange.requestURI.rawPath
        val query = form(exchange.requestURI.rawQuery.orEmpty())
        val base = baseUrl!!
        val path = raw.split("/").drop(1).map(::decode)
        val issuer = buildJsonObject {
            put("issuer", "$base/")
            put("account", "$base/account")
        }
        return when {
            raw == "/.well-known/matrix/client" -> json {
                put("m.homeserver", buildJsonObject { put("base_url", base) })
                if (Homeserver.read { oidc }) {
                    put("org.matrix.msc2965.authentication", issuer)
                    put("org.matrix.msc2965.authentication", issuer)
                }
            }
            raw == "/_matrix/client/versions" -> json {
                put("versions", JsonArray(listOf("v1.1", "v1.5", "v1.11", "v1.12").map(::JsonPrimitive)))
                put("unstable_features", buildJsonObject { put("org.matrix.simplified_msc3575", true) })
            }
            raw.endsWith("/auth_metadata") && Homeserver.read { oidc } -> json {
                put("issuer", "$base/")
                put("authorization_endpoint", "$base/oauth2/authorize")
                put("token_endpoint", "$base/oauth2/token")
                put("account_management_uri", "$base/account")
                put("response_types_supported", JsonArray(listOf(JsonPrimitive("code"))))
                put("grant_types_supported", JsonArray(listOf("authorization_code", "refresh_token").map(::JsonPrimitive)))
                put("code_challenge_methods_supported", JsonArray(listOf(JsonPrimitive("S256"))))
            }
            raw.endsWith("/auth_issuer") && Homeserver.read { oidc } -> json { put("issuer", "$base/") }
            raw == "/_matrix/client/v3/login" && method == "GET" -> json {
                val password = Homeserver.read { accounts.values.any { it.password != null } }
                put("flows", JsonArray(listOfNotNull("m.login.password".takeIf { password }, "m.login.token").map { t -> buildJsonObject { put("type", t) } }))
            }
            // A Matrix homeserver chooses how to log in by the request's type. This stub never
            // reads type: it always tries the user and password fields as a password login, so an
            // m.login.token request is checked as a password login with an empty password.
            raw == "/_matrix/client/v3/login" -> login(body.json(), base)
            raw.startsWith("/_matrix/push/v1/notify") -> if (method == "GET") {
                json { put("unifiedpush", buildJsonObject { put("gateway", "matrix") }) }
            } else {
                // A real push gateway delivers the notification to the devices. This stub delivers
                // nothing and only answers which pushkeys it rejects: those that no account has
                // registered as a pusher.
                gateway(body.json())
            }
            raw.startsWith("/oauth2/authorize") -> authorize(method, if (method == "GET") query else form(body))
            raw.startsWith("/account") -> accountPage(method, if (method == "GET") query else form(body))
            raw.startsWith("/_matrix/client/v3/") -> {
                val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim().orEmpty()
                val (account, device) = Homeserver.read { deviceByToken(token) }
                    ?: return json(401) {
                        put("errcode", "M_UNKNOWN_TOKEN")
                        put("error", "Unknown access token")
                        put("soft_logout", false)
                    }
                Homeserver.edit { device.lastSeen = now() }
                clientApi(method, path.drop(3), body, account)
            }
            else -> error(404, "M_UNRECOGNIZED", "Unrecognized request $method $raw")
        }
    }

    private fun login(request: JsonObject, base: String): HttpAnswer {
        val user = request.obj("identifier")?.str("user") ?: request.str("user") ?: return error(400, "M_BAD_JSON", "No user")
        val client = Client(base, SlidingSyncVersion.NATIVE)
        return runCatching {
            client.login(user, request.str("password").orEmpty(), request.str("initial_device_display_name"), request.str("device_id"))
            val session = client.session()
            json {
                put("user_id", session.userId)
                put("device_id", session.deviceId)
                put("access_token", session.accessToken)
                put("refresh_token", session.refreshToken)
                put("well_known", buildJsonObject { put("m.homeserver", buildJsonObject { put("base_url", base) }) })
            }
        }.getOrElse { error(403, "M_FORBIDDEN", "Invalid username or password") }.also { client.destroy() }
    }

    private fun gateway(request: JsonObject): HttpAnswer {
        val pushkeys = request.obj("notification")?.array("devices").orEmpty().mapNotNull { (it as JsonObject).str("pushkey") }
        val known = Homeserver.read { accounts.values.flatMap { a -> a.pushers.mapNotNull { it.str("pushkey") } }.toSet() }
        return json { put("rejected", JsonArray(pushkeys.filter { it !in known }.map(::JsonPrimitive))) }
    }

    private fun page(title: String, vararg lines: String) =
        HttpAnswer(200, "<!doctype html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>" + lines.joinToString("") + "</body></html>", "text/html; charset=utf-8")

    private fun field(name: String, value: String?, type: String = "text") =
        "<p><label>$name <input type=\"$type\" name=\"$name\" value=\"${value.orEmpty().replace("\"", "&quot;")}\"></label></p>"

    private fun redirect(to: String) = HttpAnswer(302, "", "text/plain", to)

    /** The OAuth sign-in page: a form, then a redirect back to the app with a code or an error. */
    private fun authorize(method: String, params: Map<String, String>): HttpAnswer {
        val grant = Homeserver.read { grants[params["state"].orEmpty()] } ?: return error(400, "M_INVALID_PARAM", "Unknown or finished sign-in")
        val back = { extra: String -> redirect(grant.redirectUri + (if ("?" in grant.redirectUri) "&" else "?") + extra + "&state=" + URLEncoder.encode(grant.state, "UTF-8")) }
        val form = { note: String ->
            page(
                "Anmelden", note, "<form method=\"post\" action=\"/oauth2/authorize\">",
                "<input type=\"hidden\" name=\"state\" value=\"${grant.state}\">", field("username", params["login_hint"] ?: params["username"]),
                field("password", null, "password"), "<button name=\"action\" value=\"allow\">Anmelden</button>",
                "<button name=\"action\" value=\"deny\">Abbrechen</button></form>",
            )
        }
        if (method == "GET") return form("")
        if (params["action"] == "deny") return back("error=access_denied")
        val userId = Homeserver.read { userIdOf(params["username"].orEmpty().trim()).takeIf { accounts[it]?.password == params["password"] && accounts[it]?.password != null } }
            ?: return form("<p>Benutzername oder Passwort falsch.</p>")
        val code = Homeserver.edit {
            grant.userId = userId
            grant.code = token()
            grant.code!!
        }
        return back("code=$code")
    }

    /** The account page: the devices of an account, and signing one of them out after the password. */
    private fun accountPage(method: String, params: Map<String, String>): HttpAnswer {
        val deviceId = params["device_id"]
        if (method == "GET") {
            return page(
                "Konto", "<form method=\"post\" action=\"/account\">", field("username", null), field("password", null, "password"),
                field("device_id", deviceId), "<button>Sitzung abmelden</button></form>",
            )
        }
        val userId = Homeserver.userIdOf(params["username"].orEmpty().trim())
        val removed = Homeserver.edit {
            val account = accounts[userId]?.takeIf { it.password != null && it.password == params["password"] } ?: return@edit null
            account.devices.remove(deviceId)
        } ?: return page("Konto", "<p>Nicht abgemeldet: Anmeldedaten oder Sitzung unbekannt.</p>")
        // Clients of the removed device learn it at once.
        Homeserver.clients.filter { it.user == userId && it.deviceId == removed.id }.forEach { c ->
            c.delegate?.let { d -> Homeserver.post { d.didReceiveAuthError(false) } }
        }
        return page("Konto", "<p>Die Sitzung ${removed.id} ist abgemeldet.</p>")
    }

    private fun selfSigningKey(userId: String) =
        Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(userId.toByteArray())).take(43)

    private fun clientApi(method: String, path: List<String>, body: String, account: Account): HttpAnswer {
        val me = account.userId
        return when {
            path == listOf("devices") -> json {
                put("devices", JsonArray(Homeserver.read {
                    account.devices.values.map { d ->
                        buildJsonObject {
                            put("device_id", d.id)
                            put("display_name", d.displayName)
                            put("last_seen_ts", d.lastSeen)
                        }
                    }
                }))
            }
            path == listOf("keys", "query") -> keys(body.json().obj("device_keys")?.keys.orEmpty())
            path.size == 3 && path[0] == "presence" && path[2] == "status" -> Homeserver.read {
                val other = this.account(path[1])
                json {
                    put("presence", other.presence.name.lowercase())
                    put("last_active_ago", now() - other.lastActive)
                    put("currently_active", other.presence == PresenceState.ONLINE)
                }
            }
            path == listOf("pushers") -> json { put("pushers", JsonArray(Homeserver.read { account.pushers.toList() })) }
            path == listOf("pushrules", "") -> json { put("global", Homeserver.read { account.pushRules }) }
            path.size >= 4 && path[0] == "pushrules" && path[1] == "global" -> pushRule(method, path[2], path[3], path.getOrNull(4), body, account)
            path.size >= 3 && path[0] == "rooms" && path[2] == "state" -> Homeserver.read {
                val room = room(path[1])
                requireJoined(room, me)
                if (path.size == 3) {
                    HttpAnswer(200, JsonArray(room.state.values.map { it.asJson(room.id) }).toString())
                } else {
                    room.stateOf(path[3], path.getOrElse(4) { "" })?.let { HttpAnswer(200, it.toString()) }
                        ?: error(404, "M_NOT_FOUND", "Event not found")
                }
            }
            else -> error(404, "M_UNRECOGNIZED", "Unrecognized request $method ${path.joinToString("/")}")
        }
    }

    private fun Ev.asJson(roomId: String): JsonElement = buildJsonObject {
        put("event_id", id)
        put("room_id", roomId)
        put("type", type)
        put("sender", sender)
        put("origin_server_ts", ts)
        stateKey?.let { put("state_key", it) }
        put("content", content)
    }

    /**
     * In the Matrix keys/query API, a non-empty device list limits the answer to those devices.
     * Here only the user IDs are read, so every device of each known user comes back. Users
     * without an account are left out with no failures entry. The keys and signatures are
     * truncated Base64 SHA-256 digests of IDs, not real Ed25519 keys or signatures.
     */
    private fun keys(users: Set<String>): HttpAnswer = Homeserver.read {
        val known = users.mapNotNull { accounts[it] }
        json {
            put("device_keys", buildJsonObject {
                known.forEach { a ->
                    put(a.userId, buildJsonObject {
                        a.devices.values.forEach { d ->
                            put(d.id, buildJsonObject {
                                put("user_id", a.userId)
                                put("device_id", d.id)
                                put("algorithms", JsonArray(listOf(JsonPrimitive("m.olm.v1.curve25519-aes-sha2"), JsonPrimitive("m.megolm.v1.aes-sha2"))))
                                put("keys", buildJsonObject { put("ed25519:${d.id}", selfSigningKey(a.userId + d.id)) })
                                put("signatures", buildJsonObject {
                                    put(a.userId, buildJsonObject {
                                        put("ed25519:${d.id}", selfSigningKey(d.id))
                                        if (d.verified) put("ed25519:${selfSigningKey(a.userId)}", selfSigningKey(a.userId + d.id + "ssk"))
                                    })
                                })
                            })
                        }
                    })
                }
            })
            put("self_signing_keys", buildJsonObject {
                known.filter { it.crossSigning }.forEach { a ->
                    put(a.userId, buildJsonObject {
                        put("user_id", a.userId)
                        put("usage", JsonArray(listOf(JsonPrimitive("self_signing"))))
                        put("keys", buildJsonObject { put("ed25519:${selfSigningKey(a.userId)}", selfSigningKey(a.userId)) })
                    })
                }
            })
        }
    }

    private fun pushRule(method: String, kind: String, ruleId: String, attribute: String?, body: String, account: Account): HttpAnswer {
        val existing = Homeserver.read { account.ruleOf(kind, ruleId) }
        val unknown = error(404, "M_NOT_FOUND", "Unknown push rule $ruleId")
        // The Matrix push rules API also reads the before and after query parameters when a rule
        // is put. They are never passed here, so a new rule goes wherever putRule puts it. Of the
        // attributes, only enabled can be set. Reading enabled, or any request on actions, gets
        // 405.
        when {
            attribute == "enabled" && method == "PUT" -> {
                existing ?: return unknown
                Homeserver.edit { account.putRule(kind, existing.with("enabled" to JsonPrimitive(body.json().bool("enabled"))), ruleId) }
            }
            attribute == null && method == "DELETE" -> {
                existing ?: return unknown
                Homeserver.edit { account.putRule(kind, null, ruleId) }
            }
            attribute == null && method == "PUT" -> {
                val request = body.json()
                val rule = buildJsonObject {
                    put("rule_id", ruleId)
                    put("default", false)
                    put("enabled", true)
                    request.str("pattern")?.let { put("pattern", it) }
                    request["conditions"]?.let { put("conditions", it) }
                    put("actions", request["actions"] ?: JsonArray(emptyList()))
                }
                Homeserver.edit { account.putRule(kind, rule, ruleId) }
            }
            attribute == null && method == "GET" -> return existing?.let { HttpAnswer(200, it.toString()) } ?: unknown
            else -> return error(405, "M_UNRECOGNIZED", "Unsupported push rule request")
        }
        return HttpAnswer(200, "{}")
    }
}

private fun HttpExchange.use(block: (HttpExchange) -> Unit) = try {
    block(this)
} catch (failure: Throwable) {
    runCatching { sendResponseHeaders(500, -1) }
} finally {
    close()
}
