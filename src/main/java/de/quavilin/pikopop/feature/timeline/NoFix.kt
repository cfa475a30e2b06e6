package de.quavilin.pikopop.feature.timeline

/** No location fix was obtained. */
internal data object NoFix : FixOutcome
