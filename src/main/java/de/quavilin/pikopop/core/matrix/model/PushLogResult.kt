/*
 * Final outcome of one received push, stored in PushLogEntry.result, which stays null until one is
 * set.
 */
package de.quavilin.pikopop.core.matrix.model

enum class PushLogResult {
    Shown,
    Withdrawn,
    Filtered,
    NotFound,
    NoSession,
    Unresolvable,
    Malformed,
    Probe,
    Crashed,
}
