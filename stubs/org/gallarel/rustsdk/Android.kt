// Stand-in for org.gallarel.rustsdk.Android, the Android-side set-up of the native Matrix SDK's
// library: here it starts the stand-in homeserver's HTTPS side (HomeserverHttp.kt), which the SDK
// stand-in shares its state with.
package org.gallarel.rustsdk

import android.content.Context
import org.gallarel.rustcomponents.sdk.StandInHomeserver

object Android {
    fun init(context: Context) {
        StandInHomeserver.start()
    }
}
