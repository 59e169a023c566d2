/*
 * Holds a claimed flag plus a reward list and a pet list. Both lists are created empty in the
 * constructor, and claimed starts false.
 */
package app.model3;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;

public final class SaveState extends Actor {

    public boolean claimed;

    public RenderContext rewardList = null;

    public ObjectList petList = null;

    public SaveState() {
        this.rewardList = new RenderContext();
        this.petList = new ObjectList();
        this.claimed = false;
    }
}
