package app.mathutil;

import android.os.Message;

public interface MessageHandler {
    // message handler entry method
    public void handleMessage(Message m);
}
