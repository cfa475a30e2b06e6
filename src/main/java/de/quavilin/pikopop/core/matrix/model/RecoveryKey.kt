package de.quavilin.pikopop.core.matrix.model

/**
 * A recovery key.
 *
 * Deliberately not a `data class`: `toString()` is redacted so the key never ends up in a log.
 * Equality is by value ([value]).
 */
@JvmInline
public value class RecoveryKey(public val value: String) {

    /** The key with all whitespace removed, so keys pasted or typed in groups still match. */
    public fun normalized(): String = buildString {
        // Drops every Unicode whitespace character, including tabs and line breaks, not only
        // spaces.
        for (char in value) if (!char.isWhitespace()) append(char)
    }

    /**
     * Structural check on the normalised key: at least [MINIMUM_LENGTH] characters, all letters
     * or digits. Well-formedness, not validity — whether the key is right is only known once it
     * is used.
     */
    public fun isWellFormed(): Boolean {
        val key = normalized()
        // Unicode letters also pass. Forty characters typed in groups of four pass; 31 characters,
        // or any dash, fail.
        return key.length >= MINIMUM_LENGTH && key.all { it.isLetterOrDigit() }
    }

    /**
     * Only printing is hidden; [value] still returns the key in full.
     */
    override fun toString(): String = "RecoveryKey(REDACTED)"

    public companion object {
        /** Minimum number of non-whitespace characters of a well-formed key. */
        public const val MINIMUM_LENGTH: Int = 32
    }
}
