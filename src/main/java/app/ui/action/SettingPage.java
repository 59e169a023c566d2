/*
 * A page that shows layout resource 6, whose element 37 toggles background music through
 * GameState.sound. The toggle's look mirrors musicOn and is set only by refresh. refresh is called
 * once by the constructor and again whenever Input.isPressed reports the tested mask.
 */
package app.ui.action;

import app.config.GameState;
import app.layout2.GroupElement;
import app.mathutil.SoundPlayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.SoundManager;
import app.ui.Action;
import app.ui.Widget;

public final class SettingPage extends WidgetBase {
    public SettingPage() {
        this.enabled = true;
        this.screen = GameState.getInstance().createUiCache();
        this.screen.loadScreen(17, -1);
        this.panel = this.screen.createView(17);
        this.panel.resourceId = 6;
        this.panel.hasPendingTasks();
        this.screenX = (int) this.panel.width2;
        this.screenY = (int) this.panel.height2;
        this.refresh();
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return null;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void update() {
        this.screen.clear();
    }

    @Override
    public void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        this.panel.posX = (short) Widget.originX(this);
        this.panel.posY = (short) Widget.originY(this);
        this.panel.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.panel.width2 = (short) this.screenX;
        this.panel.height2 = (short) this.screenY;
        this.panel.draw(canvas);
    }

    @Override
    public void runTasks() {
        int state = this.panel.renderFrame();
        if (Input.isTapped()) {
            switch (state) {
                // Turning music off stops every player and clears musicOn; turning it on sets
                // musicOn and then starts music 1. currentMusic is set to -1 in both branches, so
                // playMusic(1) starts with no track recorded as current.
                case 37:
                    GameState gameState = GameState.getInstance();
                    SoundManager sm = gameState.sound;
                    if (sm.musicOn) {
                        SoundPlayer.stopAll();
                        sm.musicOn = false;
                        sm.currentMusic = -1;
                    } else {
                        sm.musicOn = true;
                        sm.currentMusic = -1;
                        sm.playMusic(1);
                    }
                    break;
            }
        }
        if (Input.isPressed(134217728)) {
            this.refresh();
        }
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public void refresh() {
        GameState gameState = GameState.getInstance();
        // This is the same element that is tapped in runTasks, so the toggle only shows a new
        // value after refresh runs.
        GroupElement optionPanel = (GroupElement) this.panel.findById(37);
        optionPanel.altStateActive = gameState.sound.musicOn;
    }
}
