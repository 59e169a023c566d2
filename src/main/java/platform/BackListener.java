package platform;

/**
 * Answer to Platform.back: onComplete when the player confirms leaving, onCancel when not.
 */
public interface BackListener {
    void onCancel();

    void onComplete();
}
