package app.session.signing;

import java.util.Random;

import app.mathutil.ObjectList;
import app.mathutil.Text;
import engine.Actor;

/**
 * The session's source of the random salt that goes into each request's signature.
 */
public final class RequestSigner extends Actor {
    public final Random random = new Random();

    // The server and role the player entered, and the events queued until then.
    public Text locale;
    public int serverId;
    public int userId;
    public ObjectList events = new ObjectList();

    /** Records the server and role entered and takes over the queued events. */
    public final void enter(Object owner, Text locale, int serverId, int userId, ObjectList queued) {
        this.locale = locale;
        this.serverId = serverId;
        this.userId = userId;
        this.events.addAll(queued);
        queued.clear();
    }
}
