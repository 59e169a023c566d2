package app.net;

/**
 * Download state shared by the queue: whether a .pak file is being fetched.
 */
public final class Session {
    private static Session instance;
    public boolean pakMode;

    public static synchronized Session getInstance() {
        if (instance == null) {
            instance = new Session();
        }
        return instance;
    }

    public final void setPakMode(boolean pakMode) {
        this.pakMode = pakMode;
    }
}
