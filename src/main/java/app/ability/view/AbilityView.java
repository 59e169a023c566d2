/*
 * Shows a ranking panel whose label text AbilityEvent fills in when a code 8500 reply arrives.
 * draw places the main tree at the widget origin and gives the backup tree the same alpha. It
 * draws backup before state, so state appears above it. runTasks closes the panel on action 58
 * with sound 0 and a fade from 255 to 0.
 */
package app.ability.view;

import app.anim.FadeAction;
import app.dialog.DialogManager;
import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class AbilityView extends Widget {
    public GameState game = (GameState) AbilityView.placeholder;
    public UiCache window;
    public LayoutNode state;
    public LayoutNode backup;
    public TiledImageLayer label;
    /**
     * Template for the label; AbilityEvent replaces its placeholder with the ranking number.
     */
    public Text title;

    public AbilityView() {
        this.game = GameState.getInstance();
        this.window = this.game.createUiCache();
    }

    @Override
    public final Widget findChild(Text text, boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return this.state.computeRect(id);
    }

    @Override
    public final void update() {
        // Clears the UI cache created in the constructor.
        this.window.clear();
    }

    @Override
    public final void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public final void draw(Canvas2 ctx) {
        this.state.posX = (short)originX(this);
        this.state.posY = (short)originY(this);
        this.state.alpha = Canvas2.blend(opacity, pointerState);
        // Both layers share one alpha so they fade together.
        this.backup.alpha = this.state.alpha;

        this.backup.draw(ctx);
        this.state.draw(ctx);
    }

    @Override
    public final void runTasks() {
        int action = this.state.renderFrame();
        switch (action) {
        case 58:
            this.game.sound.play(0);
            FadeAction closeFade = new FadeAction();
            FadeAction.start(closeFade, this, true, 6, 255, 0);
            DialogManager.show(this, closeFade);
            return;
        }
        return;
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }
}
