package de.quavilin.pikopop.core.matrix.model

/**
 * Whether this session has a usable recovery setup. [Unknown] until a state is known.
 */
public enum class RecoveryStatus {
    /**
     * Declared first, so ordinal 0; not yet a settled state.
     */
    Unknown,

    Enabled,
    Disabled,

    /** Recovery is set up but not complete on this device. */
    Incomplete,
}
