// Stand-in for uniffi.matrix_sdk.OAuthAuthorizationData of the native Matrix SDK: a started OAuth
// sign-in against the stand-in homeserver's own authorization endpoint.
package uniffi.matrix_sdk

class OAuthAuthorizationData internal constructor(private val url: String, val state: String) {
    fun loginUrl(): String = url
}
