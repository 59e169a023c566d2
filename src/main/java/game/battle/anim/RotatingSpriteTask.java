/*
 * Swings a layout view around the midpoint of two points, with a radius of half their distance,
 * starting from the first point. start computes the midpoint, the start angle and the radius,
 * loads the view through a new UiCache, and calls update once. Each update adds a growing turn
 * step to the angle. Once the angle is 180 whole units past the start, it stops and clears the
 * cache instead of moving the view. totalFrames and frame are kept but do not decide when the task
 * ends.
 */
package game.battle.anim;

import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.ui.Action;

/// Animation for an effect circling the midpoint of two points for half a turn.
public
final class RotatingSpriteTask extends Action {
    public int startX;
    public int startY;
    public int midX;
    public int midY;
    public int totalFrames;
    public int frame;

    /**
     * Start angle, kept to measure how far the view has turned.
     */
    public int targetAngle;
    public int angle;
    /**
     * Fixed radius: half the distance between the two points.
     */
    public int speed;
    public int turnRate;

    public UiCache onFinish;
    public LayoutNode effect;
    public NestedEffectLayer sprite;

    public RotatingSpriteTask() {
       sprite = null;
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }
        Input.consume();

        // Increment angle by turnRate.
        angle += FixedMath.fromInt(turnRate);

        // The steps are 4, 8, 12, …, so after n updates the angle has moved 2n(n+1). It reaches
        // 180 at n=9, counting the update inside start; that last update does not move the view.
        int diff = angle - targetAngle;
        diff = FixedMath.toInt(MathUtil.abs(diff));

        // stop once the effect has turned half a circle from its start angle
        if (diff >= 180) {
            done = true;
            if (onFinish != null) {
                onFinish.clear();
            }
        }
        else {
            turnRate += 4;
            int sinVal = FixedMath.sin(angle);
            int cosVal = FixedMath.cos(angle);
            int arcX = FixedMath.toInt(sinVal * speed);
            int arcY = FixedMath.toInt(cosVal * speed);
            // Same mapping as FlyingSpriteTask: sin goes to y and cos goes to x, at a constant
            // radius around the midpoint.
            int newY = midY - arcX - (effect.height2 / 2);
            int newX = midX - arcY - (effect.width2 / 2);
            effect.setBounds(newX, newY, effect.width2, effect.height2);
        }
        frame++;
    }

    public final void start(int x1, int y1, int x2, int y2) {
        startX = x1;
        startY = y1;
        // Integer division truncates, e.g. x1=10, x2=15 give midX 12.
        midX = (x2-x1)/2 + x1;
        midY = (y2-y1)/2 + y1;
        totalFrames = 20;
        frame = 0;

        int dy = midY-y1;
        int dx = midX-x1;
        int dist = FixedMath.fromInt(dy * dy + dx * dx);
        // The angle of the start-to-midpoint vector puts the view at (x1, y1) at angle 0 of the
        // turn, and half a turn ends near (x2, y2).
        angle = FixedMath.atan2(FixedMath.fromInt(dy), FixedMath.fromInt(dx));
        targetAngle = angle;
        speed = FixedMath.sqrt(dist);
        speed = FixedMath.toInt(speed);

        turnRate = 4;

        GameState appState = GameState.getInstance();
        onFinish = appState.createUiCache();
        onFinish.loadScreen(0xa5, -1);
        effect = onFinish.createView(0xa5);
        effect.resourceId = 0xc;
        effect.hasPendingTasks();

        update();
    }


    @Override
    public final void draw(Canvas2 g) {
        // Reveals the nested sprite once, when it is set and its stage is loaded.
        if (sprite != null && !sprite.visible && sprite.effect.stage.isLoaded()) {
            sprite.visible = true;
            sprite.effect.setFrame(1, 0);
        }

        effect.draw(g);
    }
}
