/*
 * Holds the German messages the push troubleshooter shows. Fixed outcomes are constants, and small
 * functions splice a distributor label or gateway host into a sentence. The groups run from
 * distributor through battery, gateway, registration, account, display and test notification to
 * the app's own battery state, then repair failures. hostOf yields a host such as the gateway
 * templates take, or null when the address is null or cannot be parsed as a URI.
 */
package de.quavilin.pikopop.push.troubleshoot

import java.net.URI

/**
 * The wording the player reads in the troubleshooter, kept together so it can
 * be read in order.
 */
internal object TroubleshootTexts {

    // Distributor
    const val NO_DISTRIBUTOR = "Kein UnifiedPush-Verteiler installiert, zum Beispiel ntfy."

    /**
     * The label is inserted as given, so distributorChosen("ntfy") gives "ntfy ist der Verteiler."
     */
    fun distributorChosen(label: String) = "$label ist der Verteiler."

    const val DISTRIBUTOR_UNCHOSEN = "Es ist kein installierter Verteiler ausgewählt."

    // Battery
    fun batteryExempt(label: String) = "$label darf im Hintergrund wach bleiben."

    /**
     * These templates name the distributor, whose sleep delays the push itself.
     */
    fun batteryOptimised(label: String) =
        "Android darf $label schlafen legen. Dann kommen Pushs verspätet, bis jemand das Gerät weckt."

    fun batteryUnknown(label: String) =
        "Ob Android $label schlafen legt, ließ sich nicht feststellen."

    // Gateway
    const val NO_ENDPOINT = "Der Verteiler hat noch keine Adresse für dieses Gerät geliefert."

    /**
     * The parameter is non-null, so a null host from hostOf has to be dealt with before either
     * gateway template is called.
     */
    fun gatewayAnswers(host: String) = "$host antwortet als Matrix-Gateway."

    fun notAGateway(host: String) = "$host kann keine Matrix-Pushs weiterleiten."

    const val LOOPBACK_ARRIVED = "Ein Testpush ging über den Gateway und kam über den Verteiler zurück."
    /**
     * Both literals are joined at compile time, so this stays a const like the others.
     */
    const val LOOPBACK_SILENT =
        "Der Testpush kam nicht zurück. Manche Gateways leiten einen Testpush nicht weiter, " +
            "dann können echte Pushs trotzdem ankommen."

    const val GATEWAY_MOVED = "Der Gateway antwortet unter einer anderen Adresse als der angemeldeten."
    const val LOOPBACK_REJECTED = "Der Gateway hat die Adresse dieses Geräts abgelehnt."
    const val CHECK_CRASHED = "Diese Prüfung ist unerwartet abgebrochen."

    // Registration
    const val PUSHER_FOUND = "Der Server schickt Pushs an dieses Gerät."
    const val PUSHER_ELSEWHERE = "Der Server schickt die Pushs dieses Geräts an einen anderen Gateway."
    const val PUSHER_MISSING = "Der Server kennt den Zustellweg zu diesem Gerät nicht mehr."
    const val PUSHERS_UNREADABLE = "Die Zustellwege des Kontos konnten nicht gelesen werden."

    // Account
    const val ACCOUNT_OPEN = "Dein Konto ist auf dem Server nicht stummgeschaltet."
    const val ACCOUNT_MUTED = "Dein Konto ist auf dem Server komplett stummgeschaltet, kein Gerät bekommt einen Push."
    const val NO_SESSION = "Kein Konto angemeldet."

    // Display
    const val DISPLAY_ALLOWED = "Android darf Benachrichtigungen von Piko Pop anzeigen."
    const val DISPLAY_BLOCKED = "Android blockiert die Benachrichtigungen von Piko Pop."
    /**
     * The escapes are the German low and high quotation marks around the channel name.
     */
    const val CHANNEL_BLOCKED = "Die Kategorie \u201eNachrichten\u201c ist in den Android-Einstellungen ausgeschaltet."

    // Test notification
    const val TEST_POSTED = "Eine Testbenachrichtigung ist unterwegs. Tippe sie an."
    /**
     * TEST_TAPPED and TEST_MISSING are the two outcomes of the tap that TEST_POSTED asks for, and
     * TEST_NOT_POSTED covers Android refusing the notification.
     */
    const val TEST_TAPPED = "Die Testbenachrichtigung kam an und ließ sich antippen."
    const val TEST_MISSING = "Die Testbenachrichtigung ist nicht erschienen."
    const val TEST_NOT_POSTED = "Android hat die Testbenachrichtigung nicht angenommen."

    const val PUSH_OFF = "Push ist ausgeschaltet."
    const val PUSH_UNKNOWN = "Der Zustand von Push ist noch nicht bekannt."

    // Closing
    const val APP_BATTERY_EXEMPT = "Piko Pop darf im Hintergrund wach bleiben, bis ein Push nachgeladen ist."
    /**
     * Unlike the distributor battery texts, these name Piko Pop itself: here the push arrives, but
     * the message only appears once the app is opened.
     */
    const val APP_BATTERY_OPTIMISED =
        "Android darf Piko Pop schlafen legen. Dann kommt ein Push an, aber die Nachricht erscheint erst, wenn du die App öffnest."
    const val APP_BATTERY_UNKNOWN = "Ob Android Piko Pop schlafen legt, ließ sich nicht feststellen."

    // Repair
    const val SETTINGS_NOT_OPENED = "Die Android-Einstellungen ließen sich nicht öffnen."
    const val SHARE_NOT_OPENED = "Der Bericht ließ sich nicht teilen."

    /**
     * The host of a service address, or null when the address is null or
     * cannot be parsed.
     */
    fun hostOf(url: String?): String? =
        url?.let { runCatching { URI(it).host }.getOrNull() }
}
