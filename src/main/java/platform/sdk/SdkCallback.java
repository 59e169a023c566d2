/*
 * Empty marker interface with nothing to implement.
 */
package platform.sdk;

public interface SdkCallback {
}
