package de.quavilin.pikopop.core.matrix.rust

import de.quavilin.pikopop.core.matrix.push.KeywordRules
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.Response
import okhttp3.RequestBody.Companion.toRequestBody
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Read/write API for the account's global push rules, over the authenticated
 * homeserver Client-API (`/_matrix/client/v3/pushrules/...`).
 *
 * Keyword rules are **content** push rules at
 * `/_matrix/client/v3/pushrules/global/content/{rule_id}`, whose body is built by
 * [de.quavilin.pikopop.core.matrix.push.KeywordRules]. Requests ride the same [ClientApi]
 * transport; failures surface as a fixed, token-free functional label.
 */
class MatrixPushRuleApi
    /**
     * Only code in the same module can construct this API.
     */
    internal
    constructor(private val clientApi: ClientApi) {
        /** `GET /_matrix/client/v3/pushrules/` — the account's global rule set. */
        suspend fun rules(
            homeserverUrl: String,
            accessToken: String,
        ): PushRulesRead =
            withContext(Dispatchers.IO) {
                // Any exception here, whether from building the URL or from the transport, becomes
                // the fixed read label. Unlike the non-success branch, that label carries no
                // status code.
                runCatching {
                    val url = clientApiUrl(homeserverUrl, "_matrix/client/v3/pushrules/")
                    clientApi.send(
                        accessToken = accessToken,
                        request = { token ->
                            clientApiRequest(url, token).build()
                        },
                    ) { response ->
                        if (response.isSuccessful) {
                            // The body is handed over as the raw JSON string, unparsed. A 2xx with
                            // any body is reported as Found.
                            PushRulesRead.Found(response.body.string())
                        } else {
                            PushRulesRead.Failed(
                                "Die Benachrichtigungsregeln konnten nicht gelesen werden (${response.code})",
                            )
                        }
                    }
                }.getOrElse {
                    // The exception is not echoed into the failure label.
                    PushRulesRead.Failed("Die Benachrichtigungsregeln konnten nicht gelesen werden")
                }
            }

        /**
         * `PUT /_matrix/client/v3/pushrules/global/content/{rule_id}` — create-or-update a
         * content rule. Re-issuing with the same [ruleId] overwrites the rule. Returns the write
         * outcome; failures carry a fixed functional label.
         */
        suspend fun putContentRule(
            homeserverUrl: String,
            accessToken: String,
            ruleId: String,
            pattern: String,
        ): PushRuleWrite =
            withContext(Dispatchers.IO) {
                // Exceptions from building the body, such as from KeywordRules.contentRuleBody,
                // collapse into the same label as transport failures.
                runCatching {
                    // The body is built once, before the request lambda. Every request that the
                    // lambda builds shares this same body instance.
                    val body =
                        KeywordRules.contentRuleBody(pattern)
                            .toRequestBody(CLIENT_API_JSON)
                    val url = contentRuleUrl(homeserverUrl, ruleId)
                    clientApi.send(
                        accessToken = accessToken,
                        request = { token ->
                            clientApiRequest(url, token).put(body).build()
                        },
                        read = { response -> response.toWrite() },
                    )
                }.getOrElse {
                    PushRuleWrite.Failed("Die Regel konnte nicht gespeichert werden")
                }
            }

        /**
         * `DELETE /_matrix/client/v3/pushrules/global/content/{rule_id}` — remove a keyword rule.
         *
         * A `404` means the rule is already gone, so it is reported as
         * [PushRuleWrite.AlreadyGone] rather than an error.
         */
        suspend fun deleteContentRule(
            homeserverUrl: String,
            accessToken: String,
            ruleId: String,
        ): PushRuleWrite =
            withContext(Dispatchers.IO) {
                runCatching {
                    val url = contentRuleUrl(homeserverUrl, ruleId)
                    clientApi.send(
                        accessToken = accessToken,
                        request = { token ->
                            clientApiRequest(url, token).delete().build()
                        },
                        read = { response ->
                            when {
                                // A 404 is checked before toWrite, which would otherwise turn it
                                // into a generic failure carrying "(404)". This makes deleting an
                                // already-removed rule count as an outcome rather than an error.
                                response.code == HTTP_NOT_FOUND -> PushRuleWrite.AlreadyGone
                                else -> response.toWrite()
                            }
                        },
                    )
                }.getOrElse {
                    PushRuleWrite.Failed("Die Regel konnte nicht gespeichert werden")
                }
            }

        /**
         * `PUT …/pushrules/global/{kind}/{rule_id}/enabled` — switch an existing rule on or off
         * without touching its actions.
         */
        suspend fun setRuleEnabled(
            homeserverUrl: String,
            accessToken: String,
            kind: String,
            ruleId: String,
            enabled: Boolean,
        ): PushRuleWrite =
            withContext(Dispatchers.IO) {
                runCatching {
                    // For enabled = false this serialises to {"enabled":false}. Only the flag is
                    // sent, so the rule's actions stay untouched.
                    val body =
                        JsonObject(mapOf("enabled" to JsonPrimitive(enabled)))
                            .toString()
                            .toRequestBody(CLIENT_API_JSON)
                    // kind and ruleId go in as separate segments after the fixed prefix. "enabled"
                    // is the last segment.
                    val url = clientApiUrl(homeserverUrl, "_matrix/client/v3/pushrules/global", kind, ruleId, "enabled")
                    clientApi.send(
                        accessToken = accessToken,
                        request = { token ->
                            clientApiRequest(url, token).put(body).build()
                        },
                        read = { response -> response.toWrite() },
                    )
                }.getOrElse {
                    PushRuleWrite.Failed("Die Regel konnte nicht gespeichert werden")
                }
            }

        /**
         * Map the response of a *write* to a write-outcome. A success is [PushRuleWrite.Done];
         * a `403` is a server rejection and gets its own fixed label. Everything else stays a
         * generic failure carrying the status code.
         */
        private fun Response.toWrite(): PushRuleWrite =
            when {
                // Any 2xx counts as Done. The response body is never read on writes.
                isSuccessful -> PushRuleWrite.Done
                // A 403 label omits the status code. Every other non-success label includes it,
                // e.g. "(500)".
                code == HTTP_FORBIDDEN ->
                    PushRuleWrite.Failed("Der Server hat die Regel abgelehnt")
                else ->
                    PushRuleWrite.Failed("Die Regel konnte nicht gespeichert werden ($code)")
            }

        // Shared by put and delete so both target the same rule path for a given ruleId.
        private fun contentRuleUrl(
            homeserverUrl: String,
            ruleId: String,
        ): HttpUrl =
            clientApiUrl(homeserverUrl, "_matrix/client/v3/pushrules/global/content", ruleId)

        private companion object {
            const val HTTP_NOT_FOUND = 404
            const val HTTP_FORBIDDEN = 403
        }
    }
