/*
 * Plays an intro animation on a sprite layer at the screen centre, then hands over to a
 * HongbaoFlyEffect and finishes. It first waits for the layer's stage to load and shows frame 0 at
 * the centre. It then counts the updates on which advanceFrame returns true, and on the sixteenth
 * it builds the fly effect, queues it on the root screen and sets done. Nothing is drawn before
 * the layer has started.
 */
package app.scene.hongbao;

import app.anim2.FrameAnimation;
import app.config.GameState;
import m.bb.main.GameScreen;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.scene7.VillagePanel;
import app.sprite.Sprite;
import app.ui.Group;
import app.ui.Widget;

public final class HongbaoLauncher extends FrameAnimation {
    public Sprite fxLayer = null;
    public int frameCount;
    public boolean started;

    @Override
    public void update() {
        if (!done) {
            if (started) {
                // frameCount grows only on updates where advanceFrame returns true.
                boolean ok = fxLayer.advanceFrame();
                if (ok) {
                    frameCount++;
                    // after the intro frames, fly a hongbao from the screen centre to the target icon
                    if (frameCount > 15) {
                        HongbaoFlyEffect anim = new HongbaoFlyEffect();
                        anim.speedUp = true;
                        GameState gs = GameState.getInstance();
                        anim.startX = ScreenMetrics.getScaledWidth();
                        anim.startX /= 2;
                        anim.startY = ScreenMetrics.getScaledHeight();
                        anim.startY /= 2;
                        // The target is the centre of rect 11 in the HUD screen's scene when that
                        // screen exists under gs.screens; otherwise it is rect 3 of the village
                        // panel, which must then exist because it is dereferenced.
                        GameScreen screen = (GameScreen) Group.findChildAt(gs.screens, gs.hudName, true);
                        Rect rect;
                        if (screen != null) {
                            rect = screen.scene.computeRect(11);
                        } else {
                            VillagePanel panel = (VillagePanel) Group.findChildAt(gs.rootScreen, gs.villageName, true);
                            rect = panel.sprites.computeRect(3);
                        }
                        // Example: a rect at x 600 with width 80 gives an endX of 640, and on a
                        // 720-wide screen startX is 360.
                        anim.endX = rect.x + rect.width / 2;
                        anim.endY = rect.y + rect.height / 2;
                        anim.fxLayer = gs.pakCache.getPakByName(new Text("hongbao"), null);
                        anim.steps = 15;
                        anim.step = 0;
                        // Updating once here lets the effect start on this frame if the pak has
                        // already loaded; otherwise its later updates keep polling.
                        anim.update();
                        Widget.addTask(GameState.getInstance().rootScreen, anim);
                        done = true;
                    }
                }
            } else {
                boolean loaded = fxLayer.stage.isLoaded();
                if (loaded) {
                    started = true;
                    fxLayer.setFrame(0, 0);
                    int x = ScreenMetrics.getScaledWidth() / 2;
                    int y = ScreenMetrics.getScaledHeight() / 2;
                    fxLayer.setScreenXY(x, y);
                }
            }
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        if (started) {
            fxLayer.draw(canvas, 0, 0);
        }
    }
}
