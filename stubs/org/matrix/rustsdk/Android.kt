// Stand-in for org.matrix.rustsdk.Android, the Android-side set-up of the native Matrix SDK's
// library: here it starts the stand-in homeserver's HTTPS side (HomeserverHttp.kt), which the SDK
// stand-in shares its state with.
package org.matrix.rustsdk

import android.content.Context
import org.matrix.rustcomponents.sdk.StandInHomeserver

object Android {
    fun init(context: Context) {
        StandInHomeserver.start()
    }
}
