package de.quavilin.pikopop.core.matrix.push

import de.quavilin.pikopop.core.matrix.model.KeywordRule
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Stichwort-Regeln als content-Push-Regeln. Die Regel-ID ist das Stichwort selbst, getrimmt.
 */
object KeywordRules {
    private val json = Json { ignoreUnknownKeys = true }

    /** Liest die Stichwörter aus dem rohen Push-Regelsatz; Regeln mit Punkt-ID zählen nicht. */
    fun read(rawRuleSet: String): KeywordsRead = runCatching {
        val root = json.parseToJsonElement(rawRuleSet) as? JsonObject
            ?: return@runCatching KeywordsRead.Unreadable(KEYWORDS_UNREADABLE)
        // Accepts both a full rule set with a "global" scope and the scope object itself.
        val global = root["global"] as? JsonObject ?: root
        // No content array means no keywords, not an unreadable set.
        val content = global["content"] as? JsonArray ?: return@runCatching KeywordsRead.Found(emptyList())
        KeywordsRead.Found(content.mapNotNull { (it as? JsonObject)?.toKeywordRule() })
    }.getOrElse { KeywordsRead.Unreadable(KEYWORDS_UNREADABLE) }

    /** Ein content-Eintrag als Stichwort — oder gar nicht, wenn die ID fehlt oder mit einem Punkt beginnt. */
    private fun JsonObject.toKeywordRule(): KeywordRule? {
        val ruleId = (this["rule_id"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
            ?: return null
        // IDs starting with a dot are server-default rules in Matrix and are not user keywords.
        if (ruleId.startsWith(".")) return null
        val pattern = (this["pattern"] as? JsonPrimitive)?.content?.takeIf { it.isNotBlank() }
        // Eine Regel mit Bedingungen hat kein Muster als Stichwort.
        val conditions = this["conditions"] as? JsonArray
        // A missing or non-boolean enabled flag counts as enabled.
        val enabled = (this["enabled"] as? JsonPrimitive)?.jsonPrimitive?.booleanOrNull ?: true
        // An empty conditions array counts as none, so the pattern is kept.
        return KeywordRule(ruleId, pattern.takeIf { conditions.isNullOrEmpty() }, enabled)
    }

    /** Die Prüfung vor dem Speichern: leere und (ohne Groß-/Kleinschreibung) doppelte Stichwörter
     *  werden abgewiesen. */
    fun check(keyword: String, existing: List<KeywordRule>): KeywordCheck {
        // Trimming first makes " Cat " a duplicate of an existing "cat" and makes whitespace-only
        // input blank.
        val trimmed = keyword.trim()
        if (trimmed.isEmpty()) return KeywordCheck.Refused(KEYWORD_BLANK)
        if (existing.any { it.keyword.equals(trimmed, ignoreCase = true) }) {
            return KeywordCheck.Refused(KEYWORD_DUPLICATE)
        }
        return KeywordCheck.Allowed(trimmed, ruleIdFor(trimmed))
    }

    /** Die Regel-ID ist das getrimmte Stichwort. */
    fun ruleIdFor(keyword: String): String = keyword.trim()

    /** Der Rumpf einer content-Regel: benachrichtigen, mit Standardton und Hervorhebung. */
    fun contentRuleBody(pattern: String): String {
        // Only pattern and actions go in the body; the rule ID is not part of it.
        return JsonObject(
            mapOf(
                "pattern" to JsonPrimitive(pattern),
                "actions" to JsonArray(
                    listOf(
                        JsonPrimitive("notify"),
                        JsonObject(
                            mapOf(
                                "set_tweak" to JsonPrimitive("sound"),
                                "value" to JsonPrimitive("default"),
                            ),
                        ),
                        JsonObject(mapOf("set_tweak" to JsonPrimitive("highlight"))),
                    ),
                ),
            ),
        ).toString()
    }
}
