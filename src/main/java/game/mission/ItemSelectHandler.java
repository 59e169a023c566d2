/*
 * Reacts to taps on prize slots in a TaskScene. In the start phase and outside a draw-all run, a
 * tap starts that slot's draw and counts it in earned. With no draws left, it plays sound 13 and
 * shows a popup with task name 112289 instead.
 */
package game.mission;

import engine.Actor;
import app.config.GameState;
import app.dialog.MatchScreen;
import app.mathutil.Text;
import app.tasks.TaskNames;
import app.ui.Listener;

public final class ItemSelectHandler extends Listener {

    /**
     * This is the only kind handled; any other kind value makes onComplete do nothing.
     */
    static final int KIND_START = 1;
    public TaskScene scene = (TaskScene) ItemSelectHandler.placeholder;
    public int kind;

    @Override
    public final void onComplete(Actor actor) {
        switch (kind) {
            case KIND_START -> {
                if (scene.width == TaskScene.PHASE_START && !scene.busy) {
                    GameState state = GameState.getInstance();
                    int remaining = scene.remaining;

                    if (remaining > 0) {
                        ItemSlot slot = (ItemSlot) actor;
                        scene.startItem(slot);
                        ++scene.earned;
                    } else {
                        state.sound.play(13);
                        Text taskName = TaskNames.getTaskName(112289);

                        MatchScreen popup = new MatchScreen();
                        popup.castSpell(taskName, 6, 1, null);
                    }
                }
            }
        }
    }
}
