/*
 * Reads a raw push rule set as JSON text and reports whether the master override rule mutes
 * everything. read walks from the root object to "global", then to its override array, picks the
 * first object entry whose rule_id matches RULE_ID, and maps that rule's enabled flag to a state.
 * A broken structure or any thrown error gives Unreadable, while a missing array or rule gives
 * Open.
 */
package de.quavilin.pikopop.core.matrix.push

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull

/**
 * Liest den Master-Stumm-Schalter aus einem Push-Regelsatz.
 *
 * Matrix-Grundlage: die `override`-Regel `.m.rule.master` stummt alles.
 */
object MasterRule {

    /** Die bekannte Regel-ID, Matrix-Spezifikation. */
    const val RULE_ID = ".m.rule.master"

    /**
     * KIND is the key under "global" whose array holds the override rules to search.
     */
    const val KIND = "override"

    // Unbekannte Felder werden ignoriert.
    private val json = Json { ignoreUnknownKeys = true }

    fun read(rawRuleSet: String): MasterRuleState =
        try {
            val root = json.parseToJsonElement(rawRuleSet) as? JsonObject
                ?: return MasterRuleState.Unreadable

            val global = root["global"] as? JsonObject
                ?: return MasterRuleState.Unreadable

            val overrides = global[KIND] as? JsonArray
                ?: return MasterRuleState.Open

            val rule = overrides
                .filterIsInstance<JsonObject>()
                .firstOrNull { it["rule_id"]?.asPrimitiveContent() == RULE_ID }
                ?: return MasterRuleState.Open

            // Only an enabled value that reads as the boolean true mutes, so a missing, null or
            // false value leaves the state Open.
            if ((rule["enabled"] as? JsonPrimitive)?.booleanOrNull == true) {
                MasterRuleState.Muted
            } else {
                MasterRuleState.Open
            }
        } catch (e: Throwable) {
            MasterRuleState.Unreadable
        }

    private fun JsonElement.asPrimitiveContent() = (this as? JsonPrimitive)?.content
}
