package de.quavilin.pikopop.chatbackground

import de.quavilin.pikopop.core.designsystem.ChatBackgroundKind
import de.quavilin.pikopop.core.designsystem.ChatPattern
import de.quavilin.pikopop.core.designsystem.ChatSwatch

/**
 * Callbacks of the chat-background screen and its settings (brightness, blur), bundled so the
 * screen takes its ten actions as named members.
 */
class ChatBackgroundCallbacks(
    val onOwnChosen: () -> Unit,
    val onDefaultChosen: () -> Unit,
    val onKindChosen: (ChatBackgroundKind) -> Unit,
    val onPatternChosen: (ChatPattern) -> Unit,
    val onSwatchChosen: (ChatSwatch) -> Unit,
    val onPhotoRequested: () -> Unit,
    val onBrightnessChosen: (Float) -> Unit,
    val onBlurChosen: (Float) -> Unit,
    val onProblemDismissed: () -> Unit,
    val onBack: () -> Unit,
)
