/*
 * Base class for the side panels that GameScreen creates per mode. GameScreen sets type after
 * construction, calls prepare once with itself and the current pet, and calls setModel whenever
 * the carousel selection changes. The update, draw and runTasks hooks do nothing here. Task and
 * child methods delegate to the static Widget and Group helpers for this instance.
 */
package app.screen;

import app.model2.Pet;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Base class for a mode shown beside the pet carousel of {@link GameScreen}.
 */
public class ModeHandler extends Group {

    /** Mode id this handler was created for. */
    public int type;

    /** The pet shown by this mode. */
    public Pet model;


    public ModeHandler() {
        this.model = (Pet) placeholder;
    }


    public void setModel(Pet model) {
        this.model = model;
    }


    /**
     * Called by GameScreen.changeMode right after this handler is assigned; it is empty here.
     */
    public void prepare(GameScreen screen, Pet model) {
    }


    @Override
    public void update() {
    }


    @Override
    public void draw(Canvas2 canvas) {
    }


    @Override
    public void runTasks() {
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public Widget findChild(Text id, boolean deep) {
        return findChildAt(this, id, deep);
    }

    @Override
    public void addChild(Widget child, Action afterAction) {
        addChild(this, child, afterAction);
    }

    @Override
    public void removeChild(Widget child, Action afterAction) {
        removeChild(this, child, afterAction);
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

}
