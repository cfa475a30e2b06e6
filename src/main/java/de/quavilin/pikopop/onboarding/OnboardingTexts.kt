/*
 * Holds the German user-facing strings of the push onboarding as compile-time constants, grouped
 * by step, plus two functions that splice a distributor label or a URL into a sentence.
 * OnboardingPresenter calls linkNotOpened to build the message it stores when a link fails.
 */
package de.quavilin.pikopop.onboarding

/** User-facing onboarding texts. */
object OnboardingTexts {
    const val TITLE = "Push einrichten"
    const val INTRO =
        "Damit neue Nachrichten sofort ankommen, fehlen noch ein paar Schritte. " +
            "Du kannst sie überspringen und später unter „Du“ nachholen."

    const val DISTRIBUTOR_HEADLINE = "Eine Verteiler-App fehlt"
    /**
     * Pieces joined with + still form one compile-time constant, so each piece must end with its
     * own space.
     */
    const val DISTRIBUTOR_DETAIL =
        "Piko Pop holt neue Nachrichten über UnifiedPush statt über Firebase, damit " +
            "kein Google-Dienst dazwischensteht. Dafür übernimmt eine Verteiler-App " +
            "die Zustellung. Empfohlen ist ntfy: eine eigene App, die du zusätzlich " +
            "aus F-Droid oder Google Play installierst."

    /**
     * Each *_URL constant belongs to the label declared just above it.
     */
    const val NTFY_FDROID = "ntfy bei F-Droid"
    const val NTFY_FDROID_URL = "https://f-droid.org/packages/io.heckel.ntfy/"
    const val NTFY_PLAY = "ntfy bei Google Play"
    const val NTFY_PLAY_URL = "https://play.google.com/store/apps/details?id=io.heckel.ntfy"

    const val PERMISSION_HEADLINE = "Benachrichtigungen erlauben"
    const val PERMISSION_DETAIL = "Android zeigt Nachrichten von Piko Pop erst, wenn du es erlaubst."

    /**
     * The battery heading goes with batteryDetail, which names the distributor app.
     */
    const val BATTERY_HEADLINE = "Akku-Optimierung"
    const val BATTERY_ACTION = "Akku-Einstellungen öffnen"
    const val BATTERY_NOT_OPENED =
        "Auf diesem Gerät lassen sich die Akku-Einstellungen nicht direkt öffnen. " +
            "Du findest sie in den Android-Einstellungen bei der Verteiler-App."
    /**
     * Button labels used across the steps.
     */
    const val SKIP = "Später"
    const val PERMISSION_ACTION = "Benachrichtigungen erlauben"
    const val RECHECK = "Erneut prüfen"
    const val PUSH_ACTION = "Push einschalten"
    const val RETRY = "Erneut versuchen"
    const val DONE = "Fertig"

    /**
     * Title for the message that linkNotOpened builds.
     */
    const val LINK_PROBLEM_TITLE = "Der Link lässt sich nicht öffnen"
    const val LINK_PROBLEM_CONFIRM = "Ok"

    /** Explains that battery optimisation has to be off for the given distributor app. */
    fun batteryDetail(distributorLabel: String): String =
        "Damit die Zustellung den Ruhezustand übersteht, muss die Akku-Optimierung für " +
            "$distributorLabel aus sein."

    /** Shown when no app on the device can open the link at all. */
    fun linkNotOpened(url: String): String = "Auf diesem Gerät kann keine App diesen Link öffnen: $url"
}
