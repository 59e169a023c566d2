/*
 * Holds mode, page, selection and pending state for a list of items. The constructor's null
 * assignment is overwritten at once, so items is always non-null after construction.
 */
package app.session2;

import engine.Actor;
import app.mathutil.ObjectList;

public final class WeddingDay extends Actor {
    public int mode;
    public int page;
    public int selected;
    public int pending;
    public ObjectList items;

    public WeddingDay() {
        this.items = null;
        this.items = new ObjectList();
    }
}
