package de.quavilin.pikopop.core.matrix.push

/** Fehlermeldung, wenn das Gateway nicht erreicht werden konnte. */
const val GATEWAY_UNREACHABLE = "Der Push-Server konnte nicht gefragt werden"

/** Der feste Notify-Pfad eines Matrix-Push-Gateways. */
const val MATRIX_PUSH_PATH = "/_matrix/push/v1/notify"
