package ElviVex.bridge;

/**
 * The device link that GameSurfaceView keeps in BaseRenderer.bridge. The game reads nothing from
 * it, so it holds no members of its own.
 */
public final class DeviceBridge {
}
