package platform;

/**
 * Marks the holder of the channel platforms; it declares nothing.
 */
public interface PlatformH {
}
