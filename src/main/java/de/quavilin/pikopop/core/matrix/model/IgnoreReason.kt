package de.quavilin.pikopop.core.matrix.model

/** Why an incoming Matrix event was discarded. */
enum class IgnoreReason { FilteredByRules, EventNotFound, Malformed, NoSession, Unresolvable, TroubleshootProbe }
