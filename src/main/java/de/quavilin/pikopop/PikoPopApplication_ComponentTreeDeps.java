/*
 * Declares an empty final class with no members.
 */
package de.quavilin.pikopop;

public final class PikoPopApplication_ComponentTreeDeps {
}
