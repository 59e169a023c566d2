/*
 * Declares an empty final class in package m.bd.reserved.
 */
package m.bd.reserved;

public final class ReservedPlaceholder {
}
