package de.quavilin.pikopop.di

/** Reason string of the lease held while the live location is being shared. */
private const val LIVE_LOCATION_LEASE_REASON = "live-location"
