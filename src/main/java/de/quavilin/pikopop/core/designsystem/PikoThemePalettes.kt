package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.graphics.Color

// ---- Bubblegum ----

val BubblegumLight =
    PikoPalette(
        paper = Color(0xFFF7F2F7),
        paper2 = Color(0xFFEFE7F1),
        card = Color(0xFFFFFFFF),
        ink = Color(0xFF2A1B33),
        ink2 = Color(0xFF6E5F79),
        ink3 = Color(0xFF9A8CA3),
        line = Color(0xFFE5D9E8),
        screen = Color(0xFFFFFFFF),
        screen2 = Color(0xFFF6F0F8),
        bubbleIn = Color(0xFFF1E9F4),
        scrim = Color(0xFF140A1C),
        primary = PikoAccent(Color(0xFFFF3D7F), Color(0xFF2A1B33), Color(0xFFFFE3EE)),
        secondary = PikoAccent(Color(0xFF7A3FD6), Color(0xFFFFFFFF), Color(0xFFEFE7F1)),
        tertiary = PikoAccent(Color(0xFFB58CF5), Color(0xFF2A1B33), Color(0xFFF1E9F4)),
        success = PikoAccent(Color(0xFF17C4A0), Color(0xFF2A1B33), Color(0xFFD8F6EF)),
        warning = PikoAccent(Color(0xFFFFA92E), Color(0xFF2A1B33), Color(0xFFFFF0D6)),
        danger = PikoAccent(Color(0xFFFF5C5C), Color(0xFF2A1B33), Color(0xFFFFE2E2)),
    )

/**
 * Against BubblegumLight the roles flip: ink turns near-white, screen dark and scrim pure
 * black, as in every dark palette. The first colours of secondary and tertiary trade places here.
 * success to danger start with the same first colours in all four dark palettes.
 */
val BubblegumDark =
    PikoPalette(
        paper = Color(0xFF160F1C),
        paper2 = Color(0xFF1E1526),
        card = Color(0xFF211829),
        ink = Color(0xFFF7EFF8),
        ink2 = Color(0xFFB3A3BC),
        ink3 = Color(0xFF8B7B95),
        line = Color(0xFF352840),
        screen = Color(0xFF1B1322),
        screen2 = Color(0xFF241A2D),
        bubbleIn = Color(0xFF2C2036),
        scrim = Color(0xFF000000),
        primary = PikoAccent(Color(0xFFFF6FA3), Color(0xFF2A0B18), Color(0xFF3E1D2C)),
        secondary = PikoAccent(Color(0xFFB58CF5), Color(0xFF2A0B18), Color(0xFF1E1526)),
        tertiary = PikoAccent(Color(0xFF7A3FD6), Color(0xFFF7EFF8), Color(0xFF2C2036)),
        success = PikoAccent(Color(0xFF4EDCBB), Color(0xFF2A0B18), Color(0xFF14352F)),
        warning = PikoAccent(Color(0xFFFFC168), Color(0xFF2A0B18), Color(0xFF3B2C15)),
        danger = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A0B18), Color(0xFF3A1E22)),
    )

// ---- Traube ----

val TraubeLight =
    PikoPalette(
        paper = Color(0xFFF5F0FB),
        paper2 = Color(0xFFE9E1F7),
        card = Color(0xFFFFFFFF),
        ink = Color(0xFF241640),
        ink2 = Color(0xFF635684),
        ink3 = Color(0xFF948BB0),
        line = Color(0xFFDFD6F0),
        screen = Color(0xFFFFFFFF),
        screen2 = Color(0xFFF4EFFC),
        bubbleIn = Color(0xFFEDE6F9),
        scrim = Color(0xFF100926),
        primary = PikoAccent(Color(0xFF6D2FD0), Color(0xFFFFFFFF), Color(0xFFE7DCFA)),
        secondary = PikoAccent(Color(0xFFFF3D7F), Color(0xFF241640), Color(0xFFFFE3EE)),
        tertiary = PikoAccent(Color(0xFFB58CF5), Color(0xFF241640), Color(0xFFEDE6F9)),
        success = PikoAccent(Color(0xFF12B394), Color(0xFF241640), Color(0xFFD6F4EC)),
        warning = PikoAccent(Color(0xFFFFA92E), Color(0xFF241640), Color(0xFFFFF0D6)),
        danger = PikoAccent(Color(0xFFFF5C5C), Color(0xFF241640), Color(0xFFFFE2E2)),
    )

/**
 * In every palette, light and dark, the third colour of tertiary equals that palette's bubbleIn, so
 * changing one without the other splits them. Here, as in BubblegumDark and BlaubeereDark, the
 * second colour of tertiary is the palette's ink value.
 */
val TraubeDark =
    PikoPalette(
        paper = Color(0xFF120B22),
        paper2 = Color(0xFF1A1130),
        card = Color(0xFF1E1436),
        ink = Color(0xFFF1ECFB),
        ink2 = Color(0xFFADA2C6),
        ink3 = Color(0xFF85799F),
        line = Color(0xFF2F2350),
        screen = Color(0xFF160E28),
        screen2 = Color(0xFF1F1638),
        bubbleIn = Color(0xFF271B45),
        scrim = Color(0xFF000000),
        primary = PikoAccent(Color(0xFFB58CF5), Color(0xFF1A0B33), Color(0xFF33215C)),
        secondary = PikoAccent(Color(0xFFFF6FA3), Color(0xFF2A0B18), Color(0xFF3E1D2C)),
        tertiary = PikoAccent(Color(0xFF7A3FD6), Color(0xFFF1ECFB), Color(0xFF271B45)),
        success = PikoAccent(Color(0xFF4EDCBB), Color(0xFF10251F), Color(0xFF14352F)),
        warning = PikoAccent(Color(0xFFFFC168), Color(0xFF2A1B08), Color(0xFF3B2C15)),
        danger = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A0B18), Color(0xFF3A1E22)),
    )

// ---- Blaubeere ----

val BlaubeereLight =
    PikoPalette(
        paper = Color(0xFFF0F3FB),
        paper2 = Color(0xFFE2E8F7),
        card = Color(0xFFFFFFFF),
        ink = Color(0xFF17204A),
        ink2 = Color(0xFF545E85),
        ink3 = Color(0xFF8892B0),
        line = Color(0xFFD5DDF0),
        screen = Color(0xFFFFFFFF),
        screen2 = Color(0xFFEEF2FC),
        bubbleIn = Color(0xFFE7EDF9),
        scrim = Color(0xFF0A1026),
        primary = PikoAccent(Color(0xFF3B4ED8), Color(0xFFFFFFFF), Color(0xFFDDE3FB)),
        secondary = PikoAccent(Color(0xFF7A3FD6), Color(0xFFFFFFFF), Color(0xFFE9E1F7)),
        tertiary = PikoAccent(Color(0xFF7E9BF5), Color(0xFF17204A), Color(0xFFE7EDF9)),
        success = PikoAccent(Color(0xFF17C4A0), Color(0xFF17204A), Color(0xFFD6F3EC)),
        warning = PikoAccent(Color(0xFFFFA92E), Color(0xFF17204A), Color(0xFFFFF0D6)),
        danger = PikoAccent(Color(0xFFFF5C5C), Color(0xFF17204A), Color(0xFFFFE2E2)),
    )

/**
 * In each light palette the second colour of success to danger equals that palette's ink. Apart
 * from that colour, warning and danger match across all light palettes, so a change to ink
 * belongs in those accents too. BlaubeereDark's tertiary starts with BlaubeereLight's primary first
 * colour, 0xFF3B4ED8.
 */
val BlaubeereDark =
    PikoPalette(
        paper = Color(0xFF0D1124),
        paper2 = Color(0xFF141A33),
        card = Color(0xFF171E3A),
        ink = Color(0xFFECF0FB),
        ink2 = Color(0xFFA2ACC9),
        ink3 = Color(0xFF7A85A3),
        line = Color(0xFF26314F),
        screen = Color(0xFF101528),
        screen2 = Color(0xFF191F38),
        bubbleIn = Color(0xFF1E2745),
        scrim = Color(0xFF000000),
        primary = PikoAccent(Color(0xFF8FA2FF), Color(0xFF0B1130), Color(0xFF222C5C)),
        secondary = PikoAccent(Color(0xFFB58CF5), Color(0xFF1A0B33), Color(0xFF2A2050)),
        tertiary = PikoAccent(Color(0xFF3B4ED8), Color(0xFFECF0FB), Color(0xFF1E2745)),
        success = PikoAccent(Color(0xFF4EDCBB), Color(0xFF0B241F), Color(0xFF133129)),
        warning = PikoAccent(Color(0xFFFFC168), Color(0xFF2A1B08), Color(0xFF3B2C15)),
        danger = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A0B18), Color(0xFF3A1E22)),
    )

// ---- Kreide ----

val KreideLight =
    PikoPalette(
        paper = Color(0xFFF4F4F6),
        paper2 = Color(0xFFE9E9ED),
        card = Color(0xFFFFFFFF),
        ink = Color(0xFF22232A),
        ink2 = Color(0xFF5C5E68),
        ink3 = Color(0xFF8B8D97),
        line = Color(0xFFDEDEE4),
        screen = Color(0xFFFFFFFF),
        screen2 = Color(0xFFF1F1F4),
        bubbleIn = Color(0xFFECECF0),
        scrim = Color(0xFF0E0E12),
        primary = PikoAccent(Color(0xFF2E2F38), Color(0xFFFFFFFF), Color(0xFFE4E4EA)),
        secondary = PikoAccent(Color(0xFF5A5C6A), Color(0xFFFFFFFF), Color(0xFFE9E9ED)),
        tertiary = PikoAccent(Color(0xFF9A9CA8), Color(0xFF22232A), Color(0xFFECECF0)),
        success = PikoAccent(Color(0xFF17C4A0), Color(0xFF22232A), Color(0xFFD8F5EE)),
        warning = PikoAccent(Color(0xFFFFA92E), Color(0xFF22232A), Color(0xFFFFF0D6)),
        danger = PikoAccent(Color(0xFFFF5C5C), Color(0xFF22232A), Color(0xFFFFE2E2)),
    )

/**
 * Kreide's primary to tertiary are greys. Unlike the other dark palettes, its tertiary second colour
 * is the dark 0xFF1A1B21 shared by those three accents, not ink. secondary's third colour equals
 * paper2 in KreideLight and in both Bubblegum palettes, but not here.
 */
val KreideDark =
    PikoPalette(
        paper = Color(0xFF121317),
        paper2 = Color(0xFF1A1B20),
        card = Color(0xFF1E1F25),
        ink = Color(0xFFEDEDF1),
        ink2 = Color(0xFFA9ABB5),
        ink3 = Color(0xFF7E808A),
        line = Color(0xFF2C2D34),
        screen = Color(0xFF16171C),
        screen2 = Color(0xFF1F2027),
        bubbleIn = Color(0xFF25262D),
        scrim = Color(0xFF000000),
        primary = PikoAccent(Color(0xFFE4E4EC), Color(0xFF1A1B21), Color(0xFF33343C)),
        secondary = PikoAccent(Color(0xFFB9BBC6), Color(0xFF1A1B21), Color(0xFF2A2B32)),
        tertiary = PikoAccent(Color(0xFF9698A4), Color(0xFF1A1B21), Color(0xFF25262D)),
        success = PikoAccent(Color(0xFF4EDCBB), Color(0xFF14231F), Color(0xFF14312B)),
        warning = PikoAccent(Color(0xFFFFC168), Color(0xFF241B0A), Color(0xFF3B2C15)),
        danger = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A1416), Color(0xFF3A1E22)),
    )
