package de.quavilin.pikopop.feature.timeline

import kotlin.math.ceil
import kotlin.math.roundToLong

private const val METERS_PER_KILOMETER = 1_000.0
private const val TENTHS = 10.0

/** The words the location bubble shows. */
object LocationTexts {
    fun title(roomName: String): String = "Standort mit $roomName teilen"

    const val SEND_CURRENT = "Aktuellen Standort senden"
    const val CANCEL = "Abbrechen"

    const val LOCATING = "Standort wird ermittelt …"
    const val VIEW_IN_MAPS = "In Karten ansehen"
    const val UNREADABLE_POSITION = "Position nicht lesbar"
    const val RETRY = "Erneut versuchen"

    const val NOT_SENT = "Der Standort wurde nicht gesendet"
    const val PERMISSION_NEEDED = "Ohne Zugriff auf den Standort kann Piko Pop ihn nicht senden"
    const val SWITCH_ON = "Standort einschalten"
    const val LOCATION_OFF = "Die Standortermittlung ist auf diesem Gerät ausgeschaltet"
    const val NO_FIX = "Der Standort konnte nicht ermittelt werden"
    const val SETTINGS_MISSING = "Auf diesem Gerät lassen sich die Standort-Einstellungen nicht öffnen"
    const val MAPS_APP_MISSING = "Auf diesem Gerät gibt es keine Karten-App, die den Standort öffnen kann"

    const val APPROXIMATE_ONLY = "Nur ungefährer Standort erlaubt"
    const val ACCURACY_UNKNOWN = "Genauigkeit unbekannt"

    /** A fix without a known uncertainty says so too. */
    fun accuracy(fix: LocationFix): String {
        val measured = fix.point.uncertaintyMeters?.toDouble()
        // The uncertainty uses the same distance wording as any other length, in metres or
        // kilometres.
        val confidence = if (measured != null) "Genauigkeit: etwa ${distance(measured)}" else ACCURACY_UNKNOWN
        return if (fix.precision == LocationPrecision.Approximate) {
            "$APPROXIMATE_ONLY · $confidence"
        } else {
            confidence
        }
    }

    /**
     * German common form, from one kilometre up with one decimal place: "5,3 km". Below a
     * kilometre, whole metres rounded up.
     */
    fun distance(meters: Double): String {
        // Rounding up never understates the uncertainty. For example, 12.1 gives "13 m".
        if (meters < METERS_PER_KILOMETER) return "${ceil(meters).toLong()} m"
        // Integer arithmetic on tenths, so rounding carries over into the whole kilometres.
        val kilometers = (meters / METERS_PER_KILOMETER * TENTHS).roundToLong()
        // Example: 1960 m becomes 19.6 tenths, rounds to 20, and shows "2 km". 1049 m becomes
        // 10.49, rounds to 10, and shows "1 km".
        val whole = kilometers / 10
        val tenth = kilometers % 10
        // A zero tenth is dropped, so the text reads "2 km" rather than "2,0 km".
        return if (tenth == 0L) "$whole km" else "$whole,$tenth km"
    }
}
