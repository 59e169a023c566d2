package app.model3;

import app.mathutil.ObjectList;

/**
 * Events queued before the player has entered a server; the loading scene hands them to the
 * request signer once the player's data is read.
 */
public final class EventQueue {

    public boolean enabled;
    public ObjectList items = new ObjectList();
}
