/*
 * Supplies the fixed emoji data behind the picker: nine categories, each filled by one private
 * builder below with Emoji that carry a German name and lowercase, space-separated keywords.
 * EmojiCatalog reads categories once, flattens them for search and filters them by renderability,
 * while EmojiPicker shows one category by key or searches across all of them. List order is
 * display order.
 */
package de.quavilin.pikopop.feature.timeline

/** Die kuratierten Emoji-Kategorien. */
object EmojiCatalogData {
    /**
     * Each key is what EmojiPicker.visible compares with selectedKey, and with a blank query an
     * unknown key falls back to the first entry, "smileys", unless renderable has dropped it.
     * Every builder shown returns a non-empty list, so no category starts out empty.
     */
    val categories: List<EmojiCategory> =
        listOf(
            EmojiCategory("smileys", "Smileys", smileys()),
            EmojiCategory("menschen", "Menschen", menschen()),
            EmojiCategory("tiere", "Tiere & Natur", tiere()),
            EmojiCategory("essen", "Essen & Trinken", essen()),
            EmojiCategory("reisen", "Reisen & Orte", reisen()),
            EmojiCategory("aktivitaeten", "Aktivitäten", aktivitaeten()),
            EmojiCategory("objekte", "Objekte", objekte()),
            EmojiCategory("symbole", "Symbole", symbole()),
            EmojiCategory("flaggen", "Flaggen", flaggen()),
        )
}

/**
 * Keywords must stay lowercase, because matching lowercases the query but compares keywords
 * case-sensitively, while names match ignoring case. For example, the query "Herz" becomes "herz"
 * and finds 😍 here by keyword and both hearts in symbole().
 */
private fun smileys() = listOf(
    Emoji("😀", "grinsendes Gesicht", "lachen freude grinsen"),
    Emoji("😂", "Tränen lachen", "lachen lustig tränen"),
    Emoji("😊", "lächelndes Gesicht", "lächeln froh"),
    Emoji("😍", "verliebt", "liebe herz augen"),
    Emoji("😘", "Kuss zuwerfen", "kuss liebe"),
    Emoji("😉", "zwinkern", "zwinkern witz"),
    Emoji("😎", "Sonnenbrille", "cool lässig"),
    Emoji("🤔", "nachdenklich", "denken überlegen"),
    Emoji("😢", "weinend", "traurig träne"),
    Emoji("😡", "wütend", "wut ärger"),
    Emoji("😱", "schreiend vor Angst", "angst schock"),
    Emoji("😴", "schlafend", "schlafen müde"),
)

/**
 * Matching is by substring, so the query "ja" finds 👍 here and ✅ in symbole().
 */
private fun menschen() = listOf(
    Emoji("👍", "Daumen hoch", "gut ja super"),
    Emoji("👎", "Daumen runter", "schlecht nein"),
    Emoji("👋", "winkende Hand", "hallo tschüss winken"),
    Emoji("👏", "klatschende Hände", "applaus klatschen"),
    Emoji("🙏", "gefaltete Hände", "bitte danke beten"),
    Emoji("💪", "angespannter Bizeps", "stark kraft"),
    Emoji("🤝", "Handschlag", "einverstanden abmachung"),
    Emoji("👀", "Augen", "schauen sehen"),
    Emoji("🙈", "Affe hält sich die Augen zu", "nicht sehen peinlich"),
)

/**
 * Six entries share the keyword "tier", so that query returns the animal faces but not the
 * blossom, tree or sun.
 */
private fun tiere() = listOf(
    Emoji("🐶", "Hundegesicht", "hund tier"),
    Emoji("🐱", "Katzengesicht", "katze tier"),
    Emoji("🐻", "Bär", "bär tier"),
    Emoji("🐼", "Panda", "panda tier"),
    Emoji("🦊", "Fuchs", "fuchs tier"),
    Emoji("🐸", "Frosch", "frosch tier"),
    Emoji("🌸", "Kirschblüte", "blume blüte frühling"),
    Emoji("🌳", "Laubbaum", "baum natur"),
    Emoji("🌞", "Sonne mit Gesicht", "sonne wetter"),
)

/**
 * Shared keywords group results: "prost" returns both 🍺 and 🍷.
 */
private fun essen() = listOf(
    Emoji("🍎", "roter Apfel", "apfel obst"),
    Emoji("🍕", "Pizza", "pizza essen"),
    Emoji("🍔", "Hamburger", "burger essen"),
    Emoji("🍰", "Kuchenstück", "kuchen torte"),
    Emoji("🍫", "Schokoladentafel", "schokolade süß"),
    Emoji("☕", "Heißgetränk", "kaffee tee"),
    Emoji("🍺", "Bierkrug", "bier prost"),
    Emoji("🍷", "Weinglas", "wein prost"),
)

/**
 * ✈️ and 🏖️ are strings of more than one code point, and renderable passes the whole string to
 * hasGlyph, so such a glyph leaves its category if it cannot be drawn.
 */
private fun reisen() = listOf(
    Emoji("🚗", "Auto", "auto fahren"),
    Emoji("🚲", "Fahrrad", "fahrrad rad"),
    Emoji("🚆", "Zug", "zug bahn"),
    Emoji("✈️", "Flugzeug", "flugzeug fliegen reise"),
    Emoji("🏠", "Haus", "haus zuhause"),
    Emoji("🏖️", "Strand mit Sonnenschirm", "strand urlaub"),
    Emoji("⛰️", "Berg", "berg wandern"),
    Emoji("🌍", "Globus mit Europa und Afrika", "welt erde"),
)

/**
 * "sport" finds both balls here, and "kuchen" finds 🎂 here as well as 🍰 in essen().
 */
private fun aktivitaeten() = listOf(
    Emoji("⚽", "Fußball", "fußball sport"),
    Emoji("🏀", "Basketball", "basketball sport"),
    Emoji("🎉", "Konfettibombe", "party feiern"),
    Emoji("🎂", "Geburtstagskuchen", "geburtstag kuchen"),
    Emoji("🎁", "Geschenk", "geschenk überraschung"),
    Emoji("🎮", "Videospiel", "spielen zocken"),
    Emoji("🎵", "Musiknote", "musik lied"),
    Emoji("🏆", "Pokal", "gewinnen sieg"),
)

/**
 * 🔑 matches "schlüssel" by both name and keyword but appears only once, because filter tests each
 * emoji a single time.
 */
private fun objekte() = listOf(
    Emoji("📱", "Mobiltelefon", "handy telefon"),
    Emoji("💻", "Laptop", "computer rechner"),
    Emoji("📷", "Fotoapparat", "kamera foto"),
    Emoji("📚", "Bücher", "buch lesen"),
    Emoji("✏️", "Bleistift", "stift schreiben"),
    Emoji("🔑", "Schlüssel", "schlüssel schloss"),
    Emoji("💡", "Glühbirne", "idee licht"),
    Emoji("⏰", "Wecker", "zeit wecker"),
)

/**
 * "liebe" is also a substring of "liebeskummer", so 💔 appears for that query next to ❤️, 😍 and 😘.
 */
private fun symbole() = listOf(
    Emoji("❤️", "rotes Herz", "liebe herz"),
    Emoji("💔", "gebrochenes Herz", "liebeskummer herz"),
    Emoji("✅", "Häkchen", "ja erledigt fertig"),
    Emoji("❌", "Kreuz", "nein falsch"),
    Emoji("❓", "Fragezeichen", "frage"),
    Emoji("❗", "Ausrufezeichen", "achtung wichtig"),
    Emoji("⭐", "Stern", "stern favorit"),
    Emoji("🔥", "Feuer", "feuer heiß"),
    Emoji("💯", "hundert Punkte", "perfekt hundert"),
)

/**
 * Every name here contains "flagge" in some case, so that query returns all six flags through the
 * case-insensitive name match.
 */
private fun flaggen() = listOf(
    Emoji("🇩🇪", "Flagge: Deutschland", "deutschland"),
    Emoji("🇦🇹", "Flagge: Österreich", "österreich"),
    Emoji("🇨🇭", "Flagge: Schweiz", "schweiz"),
    Emoji("🇪🇺", "Flagge: Europäische Union", "europa eu"),
    Emoji("🏳️‍🌈", "Regenbogenflagge", "regenbogen stolz"),
    Emoji("🏁", "Zielflagge", "ziel rennen"),
)
