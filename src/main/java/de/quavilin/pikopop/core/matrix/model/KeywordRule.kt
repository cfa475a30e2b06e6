package de.quavilin.pikopop.core.matrix.model

/**
 * A Matrix-side keyword-mention rule.
 *
 * @property ruleId the push-rule id.
 * @property keyword the matched keyword pattern, or null when it could not be read.
 * @property enabled whether the rule is active.
 */
data class KeywordRule(
    val ruleId: String,
    val keyword: String?,
    val enabled: Boolean = true,
) {
    /** True when the rule's keyword is known. */
    val isEditable: Boolean get() = keyword != null
}
