package de.quavilin.pikopop.core.designsystem

import androidx.compose.ui.graphics.Color

// ---- Bubblegum ----

val BubblegumLight =
    PikoPalette(
        ink = Color(0xFFF7F2F7),
        ink2 = Color(0xFFEFE7F1),
        right = Color(0xFFFFFFFF),
        left = Color(0xFF2A1B33),
        leftStepped = Color(0xFF6E5F79),
        leftStepped2 = Color(0xFF9A8CA3),
        leftActive = Color(0xFFE5D9E8),
        leftText = Color(0xFFFFFFFF),
        leftGhost = Color(0xFFF6F0F8),
        border = Color(0xFFF1E9F4),
        leftBorder = Color(0xFF140A1C),
        bubble1 = PikoAccent(Color(0xFFFF3D7F), Color(0xFF2A1B33), Color(0xFFFFE3EE)),
        bubble2 = PikoAccent(Color(0xFF7A3FD6), Color(0xFFFFFFFF), Color(0xFFEFE7F1)),
        bubble3 = PikoAccent(Color(0xFFB58CF5), Color(0xFF2A1B33), Color(0xFFF1E9F4)),
        bubble4 = PikoAccent(Color(0xFF17C4A0), Color(0xFF2A1B33), Color(0xFFD8F6EF)),
        bubble5 = PikoAccent(Color(0xFFFFA92E), Color(0xFF2A1B33), Color(0xFFFFF0D6)),
        bubble6 = PikoAccent(Color(0xFFFF5C5C), Color(0xFF2A1B33), Color(0xFFFFE2E2)),
    )

/**
 * Against BubblegumLight the roles flip: left turns near-white, leftText dark and leftBorder pure
 * black, as in every dark palette. The first colours of bubble2 and bubble3 trade places here.
 * bubble4 to bubble6 start with the same first colours in all four dark palettes.
 */
val BubblegumDark =
    PikoPalette(
        ink = Color(0xFF160F1C),
        ink2 = Color(0xFF1E1526),
        right = Color(0xFF211829),
        left = Color(0xFFF7EFF8),
        leftStepped = Color(0xFFB3A3BC),
        leftStepped2 = Color(0xFF8B7B95),
        leftActive = Color(0xFF352840),
        leftText = Color(0xFF1B1322),
        leftGhost = Color(0xFF241A2D),
        border = Color(0xFF2C2036),
        leftBorder = Color(0xFF000000),
        bubble1 = PikoAccent(Color(0xFFFF6FA3), Color(0xFF2A0B18), Color(0xFF3E1D2C)),
        bubble2 = PikoAccent(Color(0xFFB58CF5), Color(0xFF2A0B18), Color(0xFF1E1526)),
        bubble3 = PikoAccent(Color(0xFF7A3FD6), Color(0xFFF7EFF8), Color(0xFF2C2036)),
        bubble4 = PikoAccent(Color(0xFF4EDCBB), Color(0xFF2A0B18), Color(0xFF14352F)),
        bubble5 = PikoAccent(Color(0xFFFFC168), Color(0xFF2A0B18), Color(0xFF3B2C15)),
        bubble6 = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A0B18), Color(0xFF3A1E22)),
    )

// ---- Traube ----

val TraubeLight =
    PikoPalette(
        ink = Color(0xFFF5F0FB),
        ink2 = Color(0xFFE9E1F7),
        right = Color(0xFFFFFFFF),
        left = Color(0xFF241640),
        leftStepped = Color(0xFF635684),
        leftStepped2 = Color(0xFF948BB0),
        leftActive = Color(0xFFDFD6F0),
        leftText = Color(0xFFFFFFFF),
        leftGhost = Color(0xFFF4EFFC),
        border = Color(0xFFEDE6F9),
        leftBorder = Color(0xFF100926),
        bubble1 = PikoAccent(Color(0xFF6D2FD0), Color(0xFFFFFFFF), Color(0xFFE7DCFA)),
        bubble2 = PikoAccent(Color(0xFFFF3D7F), Color(0xFF241640), Color(0xFFFFE3EE)),
        bubble3 = PikoAccent(Color(0xFFB58CF5), Color(0xFF241640), Color(0xFFEDE6F9)),
        bubble4 = PikoAccent(Color(0xFF12B394), Color(0xFF241640), Color(0xFFD6F4EC)),
        bubble5 = PikoAccent(Color(0xFFFFA92E), Color(0xFF241640), Color(0xFFFFF0D6)),
        bubble6 = PikoAccent(Color(0xFFFF5C5C), Color(0xFF241640), Color(0xFFFFE2E2)),
    )

/**
 * In every palette, light and dark, the third colour of bubble3 equals that palette's border, so
 * changing one without the other splits them. Here, as in BubblegumDark and BlaubeereDark, the
 * second colour of bubble3 is the palette's left value.
 */
val TraubeDark =
    PikoPalette(
        ink = Color(0xFF120B22),
        ink2 = Color(0xFF1A1130),
        right = Color(0xFF1E1436),
        left = Color(0xFFF1ECFB),
        leftStepped = Color(0xFFADA2C6),
        leftStepped2 = Color(0xFF85799F),
        leftActive = Color(0xFF2F2350),
        leftText = Color(0xFF160E28),
        leftGhost = Color(0xFF1F1638),
        border = Color(0xFF271B45),
        leftBorder = Color(0xFF000000),
        bubble1 = PikoAccent(Color(0xFFB58CF5), Color(0xFF1A0B33), Color(0xFF33215C)),
        bubble2 = PikoAccent(Color(0xFFFF6FA3), Color(0xFF2A0B18), Color(0xFF3E1D2C)),
        bubble3 = PikoAccent(Color(0xFF7A3FD6), Color(0xFFF1ECFB), Color(0xFF271B45)),
        bubble4 = PikoAccent(Color(0xFF4EDCBB), Color(0xFF10251F), Color(0xFF14352F)),
        bubble5 = PikoAccent(Color(0xFFFFC168), Color(0xFF2A1B08), Color(0xFF3B2C15)),
        bubble6 = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A0B18), Color(0xFF3A1E22)),
    )

// ---- Blaubeere ----

val BlaubeereLight =
    PikoPalette(
        ink = Color(0xFFF0F3FB),
        ink2 = Color(0xFFE2E8F7),
        right = Color(0xFFFFFFFF),
        left = Color(0xFF17204A),
        leftStepped = Color(0xFF545E85),
        leftStepped2 = Color(0xFF8892B0),
        leftActive = Color(0xFFD5DDF0),
        leftText = Color(0xFFFFFFFF),
        leftGhost = Color(0xFFEEF2FC),
        border = Color(0xFFE7EDF9),
        leftBorder = Color(0xFF0A1026),
        bubble1 = PikoAccent(Color(0xFF3B4ED8), Color(0xFFFFFFFF), Color(0xFFDDE3FB)),
        bubble2 = PikoAccent(Color(0xFF7A3FD6), Color(0xFFFFFFFF), Color(0xFFE9E1F7)),
        bubble3 = PikoAccent(Color(0xFF7E9BF5), Color(0xFF17204A), Color(0xFFE7EDF9)),
        bubble4 = PikoAccent(Color(0xFF17C4A0), Color(0xFF17204A), Color(0xFFD6F3EC)),
        bubble5 = PikoAccent(Color(0xFFFFA92E), Color(0xFF17204A), Color(0xFFFFF0D6)),
        bubble6 = PikoAccent(Color(0xFFFF5C5C), Color(0xFF17204A), Color(0xFFFFE2E2)),
    )

/**
 * In each light palette the second colour of bubble4 to bubble6 equals that palette's left. Apart
 * from that colour, bubble5 and bubble6 match across all light palettes, so a change to left
 * belongs in those accents too. BlaubeereDark's bubble3 starts with BlaubeereLight's bubble1 first
 * colour, 0xFF3B4ED8.
 */
val BlaubeereDark =
    PikoPalette(
        ink = Color(0xFF0D1124),
        ink2 = Color(0xFF141A33),
        right = Color(0xFF171E3A),
        left = Color(0xFFECF0FB),
        leftStepped = Color(0xFFA2ACC9),
        leftStepped2 = Color(0xFF7A85A3),
        leftActive = Color(0xFF26314F),
        leftText = Color(0xFF101528),
        leftGhost = Color(0xFF191F38),
        border = Color(0xFF1E2745),
        leftBorder = Color(0xFF000000),
        bubble1 = PikoAccent(Color(0xFF8FA2FF), Color(0xFF0B1130), Color(0xFF222C5C)),
        bubble2 = PikoAccent(Color(0xFFB58CF5), Color(0xFF1A0B33), Color(0xFF2A2050)),
        bubble3 = PikoAccent(Color(0xFF3B4ED8), Color(0xFFECF0FB), Color(0xFF1E2745)),
        bubble4 = PikoAccent(Color(0xFF4EDCBB), Color(0xFF0B241F), Color(0xFF133129)),
        bubble5 = PikoAccent(Color(0xFFFFC168), Color(0xFF2A1B08), Color(0xFF3B2C15)),
        bubble6 = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A0B18), Color(0xFF3A1E22)),
    )

// ---- Kreide ----

val KreideLight =
    PikoPalette(
        ink = Color(0xFFF4F4F6),
        ink2 = Color(0xFFE9E9ED),
        right = Color(0xFFFFFFFF),
        left = Color(0xFF22232A),
        leftStepped = Color(0xFF5C5E68),
        leftStepped2 = Color(0xFF8B8D97),
        leftActive = Color(0xFFDEDEE4),
        leftText = Color(0xFFFFFFFF),
        leftGhost = Color(0xFFF1F1F4),
        border = Color(0xFFECECF0),
        leftBorder = Color(0xFF0E0E12),
        bubble1 = PikoAccent(Color(0xFF2E2F38), Color(0xFFFFFFFF), Color(0xFFE4E4EA)),
        bubble2 = PikoAccent(Color(0xFF5A5C6A), Color(0xFFFFFFFF), Color(0xFFE9E9ED)),
        bubble3 = PikoAccent(Color(0xFF9A9CA8), Color(0xFF22232A), Color(0xFFECECF0)),
        bubble4 = PikoAccent(Color(0xFF17C4A0), Color(0xFF22232A), Color(0xFFD8F5EE)),
        bubble5 = PikoAccent(Color(0xFFFFA92E), Color(0xFF22232A), Color(0xFFFFF0D6)),
        bubble6 = PikoAccent(Color(0xFFFF5C5C), Color(0xFF22232A), Color(0xFFFFE2E2)),
    )

/**
 * Kreide's bubble1 to bubble3 are greys. Unlike the other dark palettes, its bubble3 second colour
 * is the dark 0xFF1A1B21 shared by those three accents, not left. bubble2's third colour equals
 * ink2 in KreideLight and in both Bubblegum palettes, but not here.
 */
val KreideDark =
    PikoPalette(
        ink = Color(0xFF121317),
        ink2 = Color(0xFF1A1B20),
        right = Color(0xFF1E1F25),
        left = Color(0xFFEDEDF1),
        leftStepped = Color(0xFFA9ABB5),
        leftStepped2 = Color(0xFF7E808A),
        leftActive = Color(0xFF2C2D34),
        leftText = Color(0xFF16171C),
        leftGhost = Color(0xFF1F2027),
        border = Color(0xFF25262D),
        leftBorder = Color(0xFF000000),
        bubble1 = PikoAccent(Color(0xFFE4E4EC), Color(0xFF1A1B21), Color(0xFF33343C)),
        bubble2 = PikoAccent(Color(0xFFB9BBC6), Color(0xFF1A1B21), Color(0xFF2A2B32)),
        bubble3 = PikoAccent(Color(0xFF9698A4), Color(0xFF1A1B21), Color(0xFF25262D)),
        bubble4 = PikoAccent(Color(0xFF4EDCBB), Color(0xFF14231F), Color(0xFF14312B)),
        bubble5 = PikoAccent(Color(0xFFFFC168), Color(0xFF241B0A), Color(0xFF3B2C15)),
        bubble6 = PikoAccent(Color(0xFFFF8A8A), Color(0xFF2A1416), Color(0xFF3A1E22)),
    )
