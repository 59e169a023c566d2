/*
 * Checked exception type with no members of its own, declared directly in the ElviVex package.
 */
package ElviVex;

public class MediaException extends Exception {
}
