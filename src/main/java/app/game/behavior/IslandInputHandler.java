/*
 * Moves an IslandScreen by changing its left and top offsets, with the behaviour chosen by the
 * mode passed to bind. In mode 1 the handler switches on a HeatList value: value 0 moves the view
 * by the drag delta, and value 1 scrolls by 10 pixels per axis when the pressed pointer lies in
 * the border band. In mode 2 it shifts the view halfway toward the controlled unit and stores that
 * shift, clamped to a byte, in the camera offsets. Each of these changes is followed by
 * saveViewPosition. bind must run before onComplete, since screen starts as NONE.
 */
package app.game.behavior;

import app.mathutil.HeatList;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ScreenMetrics;
import app.sprite.SlotPanel;
import engine.Actor;
import app.ui.Listener;

public final class IslandInputHandler extends Listener {

    public int mode;
    public IslandScreen screen = (IslandScreen) NONE;

    /**
     * IslandScreen binds one handler in mode 1 as the scene's main listener and another in mode 2
     * as its secondary listener.
     */
    public final void bind(IslandScreen screen, int mode) {
        this.screen = screen;
        this.mode = mode;
    }

    @Override
    public final void onComplete(Actor arg) {
        switch (this.mode) {
            case 1: {
                // Mode 1 casts the argument to HeatList and switches on its value. Values other
                // than 0 and 1 change nothing.
                switch (((HeatList) arg).value) {
                    case 0:
                        // Dragging scrolls the view.
                        if (Input.isPressed()) {
                            int dx = Input.getDragDx();
                            int dy = Input.getDragDy();
                            this.screen.left += dx;
                            this.screen.top += dy;
                            this.screen.saveViewPosition();
                        }
                        break;
                    case 1:
                        // Edge scrolling while the pointer is pressed near the screen border.
                        if (Input.isPressed()) {
                            int w = ScreenMetrics.getScreenWidth();
                            int h = ScreenMetrics.getScreenHeight();
                            int x = Input.getX();
                            int y = Input.getY();
                            // Check if the pointer is not inside the inner area.
                            if (!SlotPanel.contains(100, 50,
                                                      w - 200, h - 100,
                                                      x, y)) {
                                int halfW = MathUtil.halve(w);
                                int halfH = MathUtil.halve(h);
                                if (x > halfW) {
                                    this.screen.left -= 10;
                                } else {
                                    this.screen.left += 10;
                                }
                                if (y > halfH) {
                                    this.screen.top -= 10;
                                } else {
                                    this.screen.top += 10;
                                }
                                this.screen.saveViewPosition();
                                return;
                            }
                        }
                        break;
                }
                break;
            }
            case 2: {
                // Shifts the view toward the controlled unit.
                int sw = ScreenMetrics.getScreenWidth();
                int sh = ScreenMetrics.getScreenHeight();
                int worldX = screen.island.camera.toWorldX(sw / 2);
                int worldY = screen.island.camera.toWorldY(sh / 2);
                int unitX = screen.island.controller.unit.screenX;
                int unitY = screen.island.controller.unit.screenY;
                // Halving the gap moves the view only part of the way. A unit 100 px right of the
                // world point under the screen centre gives adjustX 50, so left drops by 50.
                int adjustX = (unitX - worldX) / 2;
                int adjustY = (unitY - worldY) / 2;
                screen.left -= adjustX;
                screen.top -= adjustY;
                // A byte holds only -128 to 127, so the adjustment is clamped before the narrowing
                // cast. An adjustX of 300 is stored as 127, while left still moves by the full
                // 300.
                screen.island.camera.offsetX = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, adjustX));
                screen.island.camera.offsetY = (byte) Math.max(Byte.MIN_VALUE, Math.min(Byte.MAX_VALUE, adjustY));
                screen.saveViewPosition();
                break;
            }
        }
    }
}
