/*
 * Callback that Widget.updateTasks invokes with the action's listenerTarget when it removes a
 * finished action.
 */
package app.ui;

import engine.Actor;

public class Listener extends Actor {
    public void onComplete(Actor target) {
    }
}
