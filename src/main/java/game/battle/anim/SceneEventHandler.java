package game.battle.anim;

import engine.Actor;
import app.mathutil.ScreenMetrics;
import app.mathutil.HeatList;
import app.skill.SkillSlot;
import app.skill2.VillageShardScreen;
import app.ui.Listener;
import app.ui.Widget;

/**
 * Reused as a {@link app.ui.Listener} for both {@link PositionEvent} and {@link HeatList}
 * completion callbacks. A {@code phase} switch discriminates them.
 */
public final class SceneEventHandler extends Listener {
    public VillageShardScreen scene = (VillageShardScreen) placeholder;
    public int phase;

    public final void init(Widget screen, int phase) {
        this.scene = (VillageShardScreen) screen;
        this.phase = phase;
    }

    @Override
    public final void onComplete(Actor event) {
        // The phase set by init decides how the event is cast: 0 expects a PositionEvent, 1 a
        // HeatList; a mismatch throws ClassCastException.
        switch (this.phase) {
            case 0: {
                PositionEvent e = (PositionEvent) event;
                FlyingSpriteTask slide = new FlyingSpriteTask();
                int endX = ScreenMetrics.getScaledWidth() / 2;
                int endY = ScreenMetrics.getScaledHeight() / 2;
                // Flies from the point where the move ended to the screen centre, using half the
                // scaled width and height.
                slide.start(e.cellIndex, e.posX, e.posY, endX, endY);
                Widget.addTask(this.scene, slide);
                break;
            }
            case 1: {
                HeatList msg = (HeatList) event;
                SkillSlot slot = (SkillSlot) this.scene.pileLayer.adapter.get(msg.value);
                // Resets the tier on the pile slot at msg.index so it counts as a normal tile
                // again once the swap animation lands.
                slot.tier = 0;
                break;
            }
            default:
                break;
        }
    }
}
