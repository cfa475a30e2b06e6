package de.quavilin.pikopop.core.matrix.model

/** The result of a recovery operation. */
public sealed interface RecoveryOutcome {

    /** Recovery succeeded with an existing key. */
    public data object Restored : RecoveryOutcome

    /** A new recovery key was created. */
    public data class Created(val key: RecoveryKey) : RecoveryOutcome {
        /**
         * Printing an outcome never shows the key.
         */
        override fun toString(): String = "Created(key=REDACTED)"
    }

    /**
     * The generated toString prints message verbatim, unlike Created's key.
     */
    public data class Failed(val failure: RecoveryFailure, val message: String) : RecoveryOutcome
}
