/*
 * Base unit of work that a widget runs each frame through update and draw. Setting done tells
 * Widget.updateTasks to drop the action and notify its listener.
 */
package app.ui;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.Text;

public class Action extends Actor {
    public Listener listener;
    public Actor listenerTarget;
    public Text bounds;
    public boolean done;

    public Action() {
        listenerTarget = null;
        bounds = new Text();
        done = false;
    }

    public void update() {
    }

    public void draw(Canvas2 g) {
    }
}
