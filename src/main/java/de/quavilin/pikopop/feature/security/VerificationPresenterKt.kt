@file:JvmName("VerificationPresenterKt")

package de.quavilin.pikopop.feature.security

/** Navigation argument key for the member to verify. Absent means "verify this session". */
const val VERIFICATION_USER_ID_KEY = "userId"
