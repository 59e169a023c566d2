package app.model3;

/**
 * The status message over the screens: show(id) puts message id up (mode 1), setMode(0)
 * takes it down.
 */
public final class StatusMessage {

    public int mode;
    public int messageId = -1;

    public final void show(int id) {
        this.messageId = id;
        this.mode = 1;
    }

    public final void setMode(int mode) {
        this.mode = mode;
        if (mode == 0) this.messageId = -1;
    }
}
