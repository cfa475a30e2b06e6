package de.quavilin.pikopop.core.matrix

/** The stored push registration state. */
data class StoredPush(
  val enabled: Boolean = false,
  val distributor: String? = null,
  val endpoint: String? = null,
  val gatewayUrl: String? = null,
) {
  // The endpoint is kept out of the string form.
  override fun toString(): String =
    "StoredPush(enabled=$enabled, distributor=$distributor, endpoint=REDACTED, gateway=$gatewayUrl)"
}
