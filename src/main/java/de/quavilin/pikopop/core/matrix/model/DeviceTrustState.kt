package de.quavilin.pikopop.core.matrix.model

/** Trust state of the app's own active device: "verified" or "open". */
enum class DeviceTrustState { Verified, Open }
