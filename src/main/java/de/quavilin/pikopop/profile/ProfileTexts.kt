package de.quavilin.pikopop.profile

import de.quavilin.pikopop.media.MediaSettingsTexts
import de.quavilin.pikopop.onboarding.OnboardingTexts

// Texts of the profile screen; where a target screen or the avatar dialog has its own text, it is reused.
internal const val AVATAR_REMOVE = ProfileAvatarTexts.REMOVE
internal const val CONFIRM = ProfileAvatarTexts.CONFIRM
internal const val CANCEL = ProfileAvatarTexts.CANCEL
internal const val AVATAR_DIALOG_TITLE = ProfileAvatarTexts.DIALOG_TITLE
internal const val SECURITY_ACTION = "Sicherheit"
internal const val NOTIFICATIONS_ACTION = "Benachrichtigungen"
internal const val ONBOARDING_ACTION = OnboardingTexts.TITLE
internal const val APPEARANCE_ACTION = "Erscheinungsbild"
internal const val MEDIA_ACTION = MediaSettingsTexts.TITLE
internal const val LOGOUT_ACTION = "Abmelden"
internal const val LOGOUT_TITLE = "Abmelden"
internal const val LOGOUT_CONFIRM = "Abmelden"
internal const val LOGOUT_BACKUP_INSTEAD = "Schlüssel-Backup einrichten"
