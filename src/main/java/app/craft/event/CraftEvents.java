/*
 * Declares an empty class; the session holds an instance of it as craftEvents.
 */
package app.craft.event;

public final class CraftEvents {
}
