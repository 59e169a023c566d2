/*
 * Moves a loaded layout view along an inward spiral that ends on (endX, endY). start derives the
 * start angle and the radius from the start-to-end vector. It loads the view through a new UiCache
 * and, for a non-negative item index, fills in a nested sprite and a digit label. It then runs one
 * update so the view is placed before the first draw. Each update shrinks the radius from the full
 * distance to zero as frame goes from 0 to totalFrames, and advances an angle whose step grows
 * every frame. draw reveals the nested sprite once its stage reports loaded.
 */
package game.battle.anim;

import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.FixedMath;
import app.mathutil.MathUtil;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.ui.Action;

/// Animation for an effect spiralling in to a destination.
public final class FlyingSpriteTask extends Action {

    public int startX;
    public int startY;
    public int endX;
    public int endY;
    public int totalFrames;
    public int frame;

    public int angle;
    /**
     * Holds the start-to-end distance, which is used as the spiral's starting radius.
     */
    public int turnRate;
    public int speed;

    public UiCache onFinish;
    public LayoutNode effect;
    public NestedEffectLayer sprite;

    public FlyingSpriteTask() {
       effect = null;
       onFinish = null;
       sprite = null;
    }

    @Override
    public final void update() {
        if (done) {
            return;
        }
        // Maps frame 0 to the full radius turnRate and frame totalFrames to 0, so the last
        // placement lands exactly on the end point.
        int v = MathUtil.scaleBetween(frame, 0, turnRate, totalFrames, 0);
        angle += FixedMath.fromInt(speed);
        // The angle step grows by 2 each frame (1, 3, 5, …), so the spiral speeds up.
        speed += 2;
        int sinVal = FixedMath.sin(angle);
        int cosVal = FixedMath.cos(angle);
        int arcX = FixedMath.toInt(sinVal * v);
        int arcY = FixedMath.toInt(cosVal * v);
        // arcX comes from sin and is applied to y, while arcY comes from cos and is applied to x.
        // The view centre is therefore end minus (cos, sin)·radius.
        int newY = endY - arcX - (effect.height2 / 2);
        int newX = endX - arcY - (effect.width2 / 2);
        effect.setBounds(newX, newY, effect.width2, effect.height2);
        // frame runs 0..totalFrames, so there are 21 placements with totalFrames 20. The cache is
        // cleared only on the last one.
        if (frame == totalFrames) {
            done = true;
            if (onFinish != null) {
                onFinish.clear();
            }
            new Point2();
        }
        frame++;
    }

    /**
     * Must be called before update or draw, because the constructor leaves effect null.
     */
    public final void start(int itemIndex, int x1, int y1, int x2, int y2) {
        listener = null;
        startX = x1;
        startY = y1;
        endX = x2;
        endY = y2;
        totalFrames = 20;
        frame = 0;

        int dy = y2-y1;
        int dx = x2-x1;
        // Squared length as a fixed-point value. sqrt then toInt gives the pixel distance, e.g.
        // dx=30, dy=40 give 50.
        int dist = FixedMath.fromInt(dy * dy + dx * dx);
        // With atan2 of the start-to-end vector, end minus (cos, sin)·distance is the start point,
        // so the first frame lands close to (x1, y1).
        angle = FixedMath.atan2(FixedMath.fromInt(dy), FixedMath.fromInt(dx));
        turnRate = FixedMath.sqrt(dist);
        turnRate = FixedMath.toInt(turnRate);
        speed = 1;

        GameState appState = GameState.getInstance();
        onFinish = appState.createUiCache();
        onFinish.loadScreen(0xa5, -1);
        effect = onFinish.createView(0xa5);

        // Example: itemIndex 7 loads "xunskill9503" (7/3 + 9501) and shows digit "1" (7 % 3). A
        // negative index uses the other resource id and no sprite.
        if (itemIndex >= 0) {
            effect.resourceId = 0xd;
            effect.hasPendingTasks();
            sprite = (NestedEffectLayer)effect.findById(0x13);

            int itemCode = itemIndex / 3 + 9501;
            if (sprite != null) {
                Text path = new Text("xunskill").append(itemCode);
                sprite.effect = appState.pakCache.getPakByName(path, null);
                // The sprite stays hidden until draw sees its stage loaded.
                sprite.visible = false;

                TextLayer txt = (TextLayer)effect.findById(26);

                Text digitText = Text.valueOf(itemIndex % 3);
                txt.setShiftedText(digitText, '0');
            }
        } else {
            effect.resourceId = 0xc;
            effect.hasPendingTasks();
        }
        // Places the view for frame 0 and advances frame to 1.
        update();
    }

    @Override
    public final void draw(Canvas2 g) {
        // Runs once: after the sprite becomes visible, this branch no longer matches.
        if (sprite != null && !sprite.visible && sprite.effect.stage.isLoaded()) {
            sprite.visible = true;
            sprite.effect.setFrame(1, 0);
        }
        effect.draw(g);
    }
}
