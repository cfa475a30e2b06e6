/*
 * Defines German error texts for failing to read push rules, a server refusing a rule, and failing
 * to save one.
 */
@file:JvmName("MatrixPushRuleApiKt")

package de.quavilin.pikopop.core.matrix.rust

internal const val PUSH_RULES_UNREACHABLE = "Die Benachrichtigungsregeln konnten nicht gelesen werden"

internal const val PUSH_RULE_REFUSED = "Der Server hat die Regel abgelehnt"

internal const val PUSH_RULE_WRITE_FAILED = "Die Regel konnte nicht gespeichert werden"
