package de.quavilin.pikopop.core.matrix.model

/**
 * A password. toString is redacted so the value doesn't end up in logs.
 */
@JvmInline
value class Password(val value: String) {
    override fun toString(): String = "Password(REDACTED)"
    /**
     * Lets callers check blankness without reading or printing the value.
     */
    val isBlank: Boolean get() = value.isBlank()
}
