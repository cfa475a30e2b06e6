package de.quavilin.pikopop.feature.timeline

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** One outstanding request for the screen to fetch a fix. */
class LocationRequest(private val begin: () -> Unit) {
    /**
     * Every call runs begin again; nothing here prevents a second start.
     */
    fun start() = begin()
}

/**
 * Both are requested together so the system dialog can offer approximate as well as precise
 * location.
 */
private val LOCATION_PERMISSIONS = arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)

/**
 * The live permission request for [LocationPermission]: asks unless precise location is already
 * granted, and reports a denial only when nothing was granted.
 */
@Composable
fun rememberLocationRequest(
    onGranted: (LocationPrecision) -> Unit,
    onDenied: () -> Unit,
): LocationRequest {
    val context = LocalContext.current
    val launcher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions(),
        ) { answers ->
            val precision =
                LocationPermission.precision(
                    fine = answers[ACCESS_FINE_LOCATION] == true,
                    coarse = answers[ACCESS_COARSE_LOCATION] == true,
                )
            // Null means neither answer was true, which also covers an empty answer map from a
            // dismissed dialog.
            if (precision == null) {
                onDenied()
            } else {
                onGranted(precision)
            }
        }
    // Keyed on the callback and launcher, so a new onGranted rebuilds the request instead of a
    // stale one being called.
    return remember(context, onGranted, launcher) {
        LocationRequest {
            // Checked on each call rather than when remembered, so a permission granted since in
            // the system settings is seen.
            val held = context.grantedPrecision()
            // Nothing to ask only for a *precise* hold; an approximate one still asks for the exact one.
            if (held == LocationPrecision.Precise) {
                onGranted(held)
            } else {
                launcher.launch(LOCATION_PERMISSIONS)
            }
        }
    }
}

/** The precision the location permissions currently granted to this app allow, or null. */
fun Context.grantedPrecision(): LocationPrecision? =
    LocationPermission.precision(
        ContextCompat.checkSelfPermission(this, ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED,
        ContextCompat.checkSelfPermission(this, ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED,
    )
