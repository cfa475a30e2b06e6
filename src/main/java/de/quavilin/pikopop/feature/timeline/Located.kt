/*
 * Wraps an Android Location so it can be returned as a FixOutcome.
 */
package de.quavilin.pikopop.feature.timeline

import android.location.Location

internal data class Located(val location: Location) : FixOutcome
