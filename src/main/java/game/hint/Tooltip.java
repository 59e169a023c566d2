/*
 * Declares an empty final class with no fields or methods.
 */
package game.hint;

public final class Tooltip {}
