/*
 * Viewport is the camera for the city. It maps world points to the screen through an origin, a
 * camera position, a small shake offset and a zoom ratio of zoomNum to zoomDen, and back again.
 * renderLayer walks the 30 by 30 object grid along its diagonals, culling objects against the
 * visible world rectangle. It then draws effects of certain kinds after the grid and finally the
 * sprite manager's behaviors. drawStep wraps renderLayer with a shake that alternates axis and
 * sign until stepsLeft runs out.
 */
package app.game.behavior;

import engine.Actor;
import app.game.task.UnitAction;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Size;
import app.scene8.ActorBehavior;
import app.sprite.Margin;
import app.sprite.Sprite;
import game.village.model.LandObject;

public final class Viewport extends Actor {

    /**
     * The screen point where the camera position lands, before the offset and zoom are applied.
     */
    public short originX;
    public short originY;
    public short tileWidth;
    public short tileHeight;
    public int cameraX;
    public int cameraY;
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;
    /**
     * Shake settings read by drawStep. stepsLeft counts the remaining shaken frames and phase
     * flips sign each frame.
     */
    public byte rangeStart;
    public byte rangeEnd;
    public byte stepsLeft;
    public byte phase;
    /**
     * The current shake offset in world units, stored as a byte.
     */
    public byte offsetX;
    public byte offsetY;
    public int savedX;
    public int savedY;

    public CityScene game;
    /**
     * Reused each render: cleared at the start and filled with effects to be drawn after the grid.
     */
    public ObjectList deferredEffects;
    /**
     * The scale is zoomNum/zoomDen. It starts at 1:1, and setZoom changes the denominator to 2400.
     */
    public int zoomNum;
    public int zoomDen;
    /**
     * Blended into each object's frame and passed to the behaviors. It starts at -1.
     */
    public int layerIndex;
    public int clearColor;

    public int screenWidth;
    public int screenHeight;

    public Viewport() {
        this.game = (CityScene) Viewport.placeholder;
        this.deferredEffects = null;
        this.zoomNum = 1;
        this.zoomDen = 1;
        this.layerIndex = -1;
        this.clearColor = 0xff000000;
        this.deferredEffects = new ObjectList();
        this.screenWidth = ScreenMetrics.getWidth();
        this.screenHeight = ScreenMetrics.getHeight();
    }

    private void renderLayer(Canvas2 layer, int scrollX, int scrollY) {
        this.deferredEffects.clear();
        // The byte casts wrap any value outside -128 to 127. For example, 200 becomes -56.
        this.offsetX = (byte) scrollX;
        this.offsetY = (byte) scrollY;
        int savedCameraX = this.cameraX;
        int ox = this.offsetX;
        int savedCameraY = this.cameraY;
        int oy = this.offsetY;
        Rect visibleRect = getVisibleRect();

        // Walk the 30x30 grid along its diagonals so that nearer objects are drawn later
        int diag = 0;
        // There are 59 diagonals, from 0 to 58, for cells whose column plus row equals diag.
        // Before 30 a run starts at column 0, row diag; after that it starts at row 29, column
        // diag-29.
        while (diag < 59) {
            int col;
            int row;
            if (diag < 30) {
                row = diag;
                col = 0;
            } else {
                col = diag - 30 + 1;
                row = diag - col;
            }

            while (true) {
                // The grid is indexed column first, then row.
                UnitAction reservation = (UnitAction) ((ObjectList) this.game.grid.get(col)).get(row);
                if (reservation != null) {
                    // A cell that points to a sentinel is drawn through that reservation, so all
                    // cells of a multi-cell object lead to the same one.
                    if (reservation.sentinel != null) {
                        reservation = reservation.sentinel;
                    }

                    LandObject object = reservation.order;
                    if (object != null) {
                        boolean culled;
                        if (reservation == null) {
                            culled = true;
                        } else {
                            // overlapsView returns true when the sprite is invisible or entirely
                            // outside the view. An object that would be culled is still drawn when
                            // any of its effects returns false from isVisibleIn.
                            culled = overlapsView(reservation.sprite, visibleRect);
                            if (reservation.order != null && culled) {
                                int cellareaCount = reservation.layers.size();
                                for (int index = 0; index < cellareaCount; ++index) {
                                    Effect effect = (Effect) reservation.layers.get(index);
                                    if (!effect.isVisibleIn(visibleRect)) {
                                        culled = false;
                                        break;
                                    }
                                }
                            }
                        }

                        boolean hidden = culled;
                        if (!hidden) {
                            Size size = object.getSize(object.getMaxLevel());
                            int tx = object.posX;
                            int ty = object.posY;
                            // For example, an object at posX 5, posY 7 with height 3 is drawn only
                            // on the cell with row 5, column 9.
                            int bottom = ty + size.height - 1;
                            // Draw each object only once, at its bottom-left cell
                            if (row == tx && col == bottom) {
                                ObjectList deferred = new ObjectList();
                                // Only interactive reservations are drawn. finished is set once
                                // the sprite's stage has loaded.
                                if (reservation.isInteractive()) {
                                    if (!reservation.finished && reservation.sprite.stage.isLoaded()) {
                                        reservation.finished = true;
                                    }

                                    reservation.sprite.cycleFrame();
                                    // The frame is blended with the object's own camera layer only
                                    // for this draw, then restored so the stored frame stays
                                    // unchanged for the next pass.
                                    int savedFrame = reservation.sprite.lastFrame;
                                    if (reservation.sprite.lastFrame != -1) {
                                        reservation.sprite.lastFrame = Canvas2.blend(savedFrame, reservation.context.camera.layerIndex);
                                    }

                                    int viewX = reservation.context.camera.cameraX - reservation.context.camera.offsetX;
                                    int viewY = reservation.context.camera.cameraY - reservation.context.camera.offsetY;
                                    reservation.sprite.drawScaled(layer, reservation.context.camera.originX, reservation.context.camera.originY, viewX, viewY, reservation.context.camera.zoomNum, reservation.context.camera.zoomDen);
                                    reservation.sprite.lastFrame = savedFrame;
                                    int visibleCount = reservation.layers.size();
                                    for (int index = 0; index < visibleCount; ++index) {
                                        Effect effect = (Effect) reservation.layers.get(index);
                                        // Kinds 2, 5, 6 and 7 are held back and drawn after every
                                        // grid object, so they appear above all of them. Other
                                        // kinds are drawn at once, right after their owner.
                                        switch (effect.kind) {
                                            case 2:
                                            case 5:
                                            case 6:
                                            case 7:
                                                deferred.add(effect);
                                                break;
                                            default: {
                                                int effectX = reservation.context.camera.cameraX;
                                                int effectY = reservation.context.camera.cameraY;
                                                effect.draw(layer);
                                                break;
                                            }
                                        }
                                    }
                                }

                                this.deferredEffects.addAll(deferred);
                            }
                        }
                    }
                }

                if (col == diag || col == 29) {
                    break;
                }

                --row;
                ++col;
            }

            ++diag;
        }

        // Deferred effects are drawn in the order they were gathered along the diagonals.
        int count = this.deferredEffects.size();
        for (int i = 0; i < count; ++i) {
            Effect reservation = (Effect) this.deferredEffects.get(i);
            int effectX = this.cameraX;
            int effectY = this.cameraY;
            reservation.draw(layer);
        }

        // Behaviors from the sprite manager that touch the visible rectangle are drawn last, on
        // top of the grid.
        ObjectList orderlist = this.game.spriteManager.getBehaviors();
        int animatedCount = orderlist.size();
        for (int i = 0; i < animatedCount; ++i) {
            ActorBehavior animated = (ActorBehavior) orderlist.get(i);
            if (animated.isTouching(visibleRect)) {
                animated.render(layer, this.layerIndex);
            }
        }
    }

    /**
     * The sprite box is offset by screenX, and by screenY minus the height screenZ. Touching edges
     * count as outside: a box whose left edge is at 100 against a view spanning x 0 to 100 returns
     * true.
     */
    public static boolean overlapsView(Sprite visual, Rect rectA) {
        return !visual.visible || visual.screenX + visual.bounds.x >= rectA.x + rectA.width || visual.screenX + visual.bounds.x + visual.bounds.width <= rectA.x || visual.screenY - visual.screenZ + visual.bounds.y >= rectA.y + rectA.height || visual.screenY - visual.screenZ + visual.bounds.y + visual.bounds.height <= rectA.y;
    }

    public final Rect getVisibleRect() {
        Rect rectA = new Rect();
        rectA.x = this.toWorldX(0);
        rectA.y = this.toWorldY(0);
        // Converts screen size to world size. A 480-pixel screen at zoom 1200/2400 covers 960
        // world units.
        rectA.width = this.screenWidth * this.zoomDen / this.zoomNum;
        rectA.height = this.screenHeight * this.zoomDen / this.zoomNum;
        return rectA;
    }

    /**
     * Returns the sprite's box in screen coordinates.
     */
    public final Rect getBounds(Sprite visual) {
        Rect rectA = new Rect();
        rectA.x = visual.bounds.x + visual.screenX;
        rectA.y = visual.bounds.y + visual.screenY - visual.screenZ;
        int right = rectA.x + visual.bounds.width;
        int bottom = rectA.y + visual.bounds.height;
        rectA.x = this.toScreenX(rectA.x);
        rectA.y = this.toScreenY(rectA.y);
        right = this.toScreenX(right);
        bottom = this.toScreenY(bottom);
        // Width and height come from converting the corners, so rounding matches toScreenX and
        // toScreenY point for point.
        rectA.width = right - rectA.x;
        rectA.height = bottom - rectA.y;
        return rectA;
    }

    /**
     * A negative partIndex gives the whole sprite's box. Otherwise the box comes from a Margin in
     * frameList, where left and top give the corner, bottom gives the width and right gives the
     * height.
     */
    public final Rect getPartBounds(Sprite visual, int partIndex) {
        Rect rectA = new Rect();
        int right;
        int bottom;

        if (partIndex < 0) {
            rectA.x = visual.screenX + visual.bounds.x;
            rectA.y = visual.screenY + visual.bounds.y - visual.screenZ;
            right = rectA.x + visual.bounds.width;
            bottom = rectA.y + visual.bounds.height;
        } else {
            Margin margin = (Margin) visual.frameList.get(partIndex);
            rectA.x = margin.left + visual.screenX;
            rectA.y = margin.top + visual.screenY - visual.screenZ;
            right = rectA.x + margin.bottom;
            bottom = rectA.y + margin.right;
        }

        rectA.x = this.toScreenX(rectA.x);
        rectA.y = this.toScreenY(rectA.y);
        right = this.toScreenX(right);
        bottom = this.toScreenY(bottom);
        rectA.width = right - rectA.x;
        rectA.height = bottom - rectA.y;
        return rectA;
    }

    /**
     * The denominator is fixed at 2400, so zoomLevel 2400 means 1:1 and 1200 means half size.
     * zoomLevel must not be 0, because toWorldX, toWorldY and getVisibleRect divide by zoomNum.
     */
    public final void setZoom(int zoomLevel) {
        this.zoomNum = zoomLevel;
        this.zoomDen = 2400;
    }

    public final void setOrigin(int originX, int originY) {
        this.originX = (short) originX;
        this.originY = (short) originY;
    }

    public final void drawStep(Canvas2 canvas) {
        // Shakes the view while steps remain, flipping the direction each step
        if (this.stepsLeft > 0) {
            // Even step counts shift vertically and odd ones horizontally. Starting from stepsLeft
            // 4, the frames go vertical, horizontal, vertical, horizontal, then still.
            int offset = MathUtil.scaleSigned(this.rangeStart, this.phase, this.rangeEnd, this.stepsLeft);
            if (this.stepsLeft % 2 == 0) {
                this.renderLayer(canvas, 0, offset);
            } else {
                this.renderLayer(canvas, offset, 0);
            }
            --this.stepsLeft;
            // Negating phase makes each shaken frame swing the opposite way to the one before.
            this.phase = (byte) (0 - this.phase);
        } else {
            this.renderLayer(canvas, 0, 0);
        }
    }

    /**
     * Invisible sprites are skipped. The camera and shake offset are applied the same way as in
     * renderLayer.
     */
    public final void drawObject(Canvas2 canvas, Sprite visual) {
        if (visual.visible) {
            int drawX = this.cameraX - this.offsetX;
            int drawY = this.cameraY - this.offsetY;
            visual.drawScaled(canvas, this.originX, this.originY, drawX, drawY, this.zoomNum, this.zoomDen);
        }
    }

    /**
     * Example: origin 240, camera 1000, offset 0, zoom 1200/2400 and world 1100 give 240 + 100 *
     * 1200 / 2400 = 290. The integer division truncates toward zero.
     */
    public final int toScreenX(int worldX) {
        return this.originX + (this.offsetX - this.cameraX + worldX) * this.zoomNum / this.zoomDen;
    }

    public final int toScreenY(int worldY) {
        return this.originY + (this.offsetY - this.cameraY + worldY) * this.zoomNum / this.zoomDen;
    }

    /**
     * A length in world units as it shows on the screen, at the current zoom.
     */
    public final int toScale(int worldLength) {
        return worldLength * this.zoomNum / this.zoomDen;
    }

    /**
     * The inverse of toScreenX, up to rounding. Screen 290 with the same values gives (50 * 2400 /
     * 1200) + 1000 = 1100.
     */
    public final int toWorldX(int screenX) {
        return (screenX - this.originX) * this.zoomDen / this.zoomNum + this.cameraX - this.offsetX;
    }

    public final int toWorldY(int screenY) {
        return (screenY - this.originY) * this.zoomDen / this.zoomNum + this.cameraY - this.offsetY;
    }

    /**
     * Gives the same result as toScale, because the product is the same whatever the order of the
     * factors.
     */
    public final int scaleToScreen(int value) {
        return this.zoomNum * value / this.zoomDen;
    }
}
