@file:JvmName("KeywordRulesKt")

package de.quavilin.pikopop.core.matrix.push

/** Sagt, dass die Stichwörter nicht gelesen werden konnten. */
const val KEYWORDS_UNREADABLE = "Die Stichwörter konnten nicht gelesen werden"

/** Sagt, warum ein leeres Stichwort nicht gespeichert wird. */
const val KEYWORD_BLANK = "Ein leeres Stichwort kann nicht gespeichert werden"

/** Sagt, warum ein Doppel nicht gespeichert wird. */
const val KEYWORD_DUPLICATE = "Dieses Stichwort gibt es schon"
