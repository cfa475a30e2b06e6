package de.quavilin.pikopop.feature.timeline

/** Location permission was not granted. */
internal data object NotPermitted : FixOutcome
