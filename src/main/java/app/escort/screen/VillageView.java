/*
 * Draws one escort's sprite on the map of its containing EscortScreen and finishes the escort once
 * its deadline passes. runTasks places the sprite on every tick. The horizontal position comes
 * from the current time between the escort's start time and its deadline, spread over the zoomed
 * map width. The vertical position comes from the escort's randomSeed, and the sprite's scale
 * follows the zoom. draw renders the sprite and, for the player's own escort only, writes the
 * player's name on it. At the deadline the view removes itself, and it opens an EscortScene first
 * when the escort is the player's.
 */
package app.escort.screen;

import app.config.GameState;
import app.escort.data.EscortRecord;
import app.village.escort.EscortScene;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.ui.Action;
import app.ui.Widget;

public final class VillageView extends Widget {
    public GameState game = (GameState) VillageView.NIL;
    public Sprite view = null;
    public EscortRecord data;

    @Override
    public final Widget findChild(final Text name, final boolean recursive) {
        return null;
    }

    @Override
    public final Rect findById(final int id) {
        return null;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void queueTask(final Action action) {
        addTask(this, action);
    }

    @Override
    public final void draw(final Canvas2 canvas) {
        this.view.setDirection(2);
        this.view.cycleFrame();
        this.view.draw(canvas, 0, 0);

        // Escorts owned by other players get the sprite only, with no name label.
        if (this.data.ownerId != this.game.player.userId) return;
        // The label reads margins from the sprite's frame list, so it waits until the sprite's
        // stage has loaded.
        if (!this.view.stage.isLoaded()) return;

        final Margin margin = (Margin)this.view.frameList.get(1);
        // With scaleX 5000 and margin.top 40, this adds 5000*40/10000 = 20 below the sprite's
        // screenY.
        final int textY = this.view.screenY + (this.view.scaleX * margin.top) / 10000;

        Canvas2.setFont(11);
        canvas.drawTextAligned(
                this.game.player.userName,
                -16777216,
                -1,
                this.view.screenX,
                textY,
                margin.bottom,
                0,
                495,
                33
        );
    }

    @Override
    public final void runTasks() {
        updateTasks(this);

        final EscortScreen dialog = (EscortScreen)this.container;
        final int now = this.game.clock.now();
        // Despite its name, startX is a time: the deadline minus the NPC's travel duration.
        final int startX = this.data.escortDateline - this.data.npc.duration;
        // zoomLevel is a percentage, so a region 400 wide at zoom 150 gives a width of 600.
        final int width = (dialog.mapRegion.width * dialog.zoomLevel) / 100;
        final int screenX = FixedMath.fromInt(
                MathUtil.scaleBetween(now, startX, 0, this.data.escortDateline, width) +
                        ((dialog.mapRegion.x * 100 + dialog.mapOffsetX) - width / 2)) / 100;

        final int height = (dialog.mapRegion.height * dialog.zoomLevel) / 100;
        // The seed is taken from the range 0..10000 into the zoomed height, so each escort keeps
        // the same lane between ticks.
        final int offsetY = MathUtil.scaleBetween(this.data.randomSeed, 0, 0, 10000, height);
        final int screenY = FixedMath.fromInt(
                (dialog.mapRegion.y * 100 + dialog.mapOffsetY) - height / 2 + offsetY) / 100;

        this.view.setFixPosition(screenX, screenY);
        // The sprite scale is a quarter of the zoom level and is the same on both axes.
        this.view.scaleX = dialog.zoomLevel / 4;
        this.view.scaleY = this.view.scaleX;

        // Before the deadline the view only moves.
        if (now < this.data.escortDateline) return;

        if (this.data.ownerId == this.game.player.userId) {
            // Only the owner sees the completion scene.
            new EscortScene().start();
        }
        // Every escort view, owned or not, leaves its container once the deadline is reached.
        this.container.removeChild(this, null);
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }
}
