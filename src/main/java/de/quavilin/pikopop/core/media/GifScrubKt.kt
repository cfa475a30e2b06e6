package de.quavilin.pikopop.core.media
