package de.quavilin.pikopop.feature.timeline

/** The location provider was switched off while waiting. */
internal data object SwitchedOff : FixOutcome
