package de.quavilin.pikopop.feature.timeline

import de.quavilin.pikopop.core.matrix.model.MessageContent

/**
 * Pulls the html body a row should render from a [MessageContent].
 *
 * `Text`, `Notice` and `Emote` each carry an optional html body; every other variant yields null.
 */
object RichBodies {
    /**
     * Null means there is no html to render, including an html-capable variant whose body is
     * absent.
     */
    fun htmlOf(content: MessageContent): String? =
        when (content) {
            is MessageContent.Text -> content.html
            is MessageContent.Notice -> content.html
            is MessageContent.Emote -> content.html
            else -> null
        }
}
