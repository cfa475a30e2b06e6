package de.quavilin.pikopop.push.troubleshoot
