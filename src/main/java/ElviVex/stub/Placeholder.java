/*
 * Final class with no members, distinct from ElviVex.Placeholder despite sharing its simple name.
 */
package ElviVex.stub;

public final class Placeholder {
}
