package app.records;

import engine.Actor;
import app.mathutil.ObjectList;

/**
 * One record kept for a pet: its id, its kind and its values, each named by the parameter at the
 * same index of params (options holds the values as Text).
 */
public final class RecordEntry extends Actor {
    public int id;
    public int kind;
    public ObjectList params = new ObjectList();
    public ObjectList options = new ObjectList();
}
