package de.quavilin.pikopop.core.matrix

/** Global auto-save settings. The default member limit is 20. */
data class AutoSaveSettings(
    val enabled: Boolean = false,
    val memberLimit: Int? = DEFAULT_AUTO_SAVE_MEMBER_LIMIT,
)
