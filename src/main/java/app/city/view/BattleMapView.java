/*
 * Draws the hunt grid onto a canvas with panning, a drag offset and a fractional zoom, and
 * converts between screen and map coordinates. draw walks the square tile grid diagonal by
 * diagonal twice: first the ground sprite of each tile, then its object sprite together with the
 * cursor menu, so later diagonals paint over earlier ones. Tiles whose sprite bounds miss the
 * visible map rectangle are skipped but still advance their animation. The coordinate methods
 * share anchorX/anchorY, offsetX/offsetY, dragX/dragY and the zoom ratio, and draw refreshes the
 * drag values first so every conversion in that frame uses them.
 */
package app.city.view;

import app.action.Action;
import app.action.GridTeleportAction;
import engine.Actor;
import app.sprite.Sprite;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;

public final class BattleMapView extends Actor {
    /**
     * Screen position of the map origin; toScreenX/Y add it after scaling.
     */
    public short offsetX;
    public short offsetY;
    public short viewX;
    public short viewY;
    /**
     * Map point shown at the screen offset; a larger anchor pans the map left or up.
     */
    public int anchorX;
    public int anchorY;
    // the screen shake (CityView); shakeDirection: axis (even: y, odd: x) and sign
    public byte shakeAmplitude;
    public byte shakeFrames;
    public byte shakeFramesLeft;
    public byte shakeDirection;
    /**
     * Drag offset for the current frame, stored as bytes by draw, so values outside -128..127
     * wrap.
     */
    public byte dragX;
    public byte dragY;
    public CityView owner;
    /**
     * Zoom is zoomNumerator / zoomDenominator, applied with integer division; 1/1 is unscaled.
     */
    public int zoomNumerator;
    public int zoomDenominator;
    /**
     * Opaque black in ARGB.
     */
    public int backColor;
    public int screenWidth;
    public int screenHeight;

    public BattleMapView() {
        this.owner = (CityView) BattleMapView.placeholder;
        this.zoomNumerator = 1;
        this.zoomDenominator = 1;
        this.backColor = -16777216;
        // Screen size is captured once at construction and sets the visible area in draw.
        this.screenWidth = ScreenMetrics.getScaledWidth();
        this.screenHeight = ScreenMetrics.getScaledHeight();
    }

    /**
     * True when the sprite is hidden or its bounds lie wholly outside rect; the y test subtracts
     * screenZ so raised sprites are tested where they are drawn, and bounds that only touch an
     * edge count as offscreen.
     */
    private static boolean isOffscreen(final Sprite sprite, final Rect rect) {
        return !sprite.visible || sprite.screenX + sprite.bounds.x >= rect.x + rect.width || sprite.screenX + sprite.bounds.x + sprite.bounds.width <= rect.x || sprite.screenY - sprite.screenZ + sprite.bounds.y >= rect.y + rect.height || sprite.screenY - sprite.screenZ + sprite.bounds.y + sprite.bounds.height <= rect.y;
    }

    public final int toScreenX(final int n) {
        // Map x to screen x: shift by drag minus anchor, scale by the zoom, add the screen offset;
        // e.g. offset 10, drag 0, anchor 100, zoom 1/2 sends 300 to 10 + 200 / 2 = 110.
        return this.offsetX + (this.dragX - this.anchorX + n) * this.zoomNumerator / this.zoomDenominator;
    }

    public final void draw(final Canvas2 canvas2, final int dragOffsetX, final int dragOffsetY) {
        this.dragX = (byte) dragOffsetX;
        this.dragY = (byte) dragOffsetY;
        // Shift passed to each sprite so it draws relative to the same anchor and drag as the
        // conversions.
        final int shiftX = this.anchorX - this.dragX;
        final int shiftY = this.anchorY - this.dragY;
        final Rect rect = new Rect();
        rect.x = this.toMapX(0);
        rect.y = this.toMapY(0);
        // The visible map rectangle is the screen size divided by the zoom, e.g. screen width 480
        // at zoom 1/2 spans 960 map units.
        rect.width = this.screenWidth * this.zoomDenominator / this.zoomNumerator;
        rect.height = this.screenHeight * this.zoomDenominator / this.zoomNumerator;
        final int rowCount = this.owner.game.treasure.grid.tiles.size();
        // A square grid of n rows has 2n - 1 diagonals, where row + col is constant along each.
        final int diagonals = rowCount * 2 - 1;
        // first pass: ground sprites, walked diagonal by diagonal
        int diagonal = 0;
        while (diagonal < diagonals) {
            int row;
            int col;
            // Diagonals before n start on row 0; later ones start at column n - 1. For n = 3 the
            // visits are (0,0); (0,1),(1,0); (0,2),(1,1),(2,0); (1,2),(2,1); (2,2).
            if (diagonal >= rowCount) {
                row = diagonal - rowCount + 1;
                col = diagonal - row;
            }
            else {
                row = 0;
                col = diagonal;
            }
            while (true) {
                final Action action = (Action) ((ObjectList) this.owner.game.treasure.grid.tiles.get(row)).get(col);
                // Animation advances for every tile, including ones that are then skipped as
                // offscreen.
                action.source.cycleFrame();
                if (!isOffscreen(action.source, rect)) {
                    if (this.owner.game.treasure.grid.cursor.tile == action) {
                        // the selected tile is drawn two pixels lower
                        final int screenY = action.source.screenY;
                        action.source.setScreenXY(action.source.screenX, screenY + 2);
                        action.source.drawScaled(canvas2, this.offsetX, this.offsetY, shiftX, shiftY, this.zoomNumerator, this.zoomDenominator);
                        action.source.setScreenXY(action.source.screenX, screenY);
                    }
                    else {
                        action.source.drawScaled(canvas2, this.offsetX, this.offsetY, shiftX, shiftY, this.zoomNumerator, this.zoomDenominator);
                    }
                    final short animIndex = action.source.animIndex;
                }
                // A diagonal ends at column 0 (row equals the diagonal) or at the last row.
                if (row == diagonal || row == rowCount - 1) {
                    diagonal++;
                    break;
                }
                row++;
                col--;
            }
        }
        // second pass: objects on top, plus the cursor menu
        int k = 0;
        while (k < diagonals) {
            int row2;
            int col2;
            if (k >= rowCount) {
                row2 = k - rowCount + 1;
                col2 = k - row2;
            }
            else {
                row2 = 0;
                col2 = k;
            }
            while (true) {
                final Action action2 = (Action) ((ObjectList) this.owner.game.treasure.grid.tiles.get(row2)).get(col2);
                action2.target.cycleFrame();
                // Object sprites are drawn only for enabled tiles, and each is forced to scale
                // 7000 before drawing.
                if (!isOffscreen(action2.target, rect) && action2.isEnabled()) {
                    if (action2.target.scaleX != 7000) {
                        action2.target.scaleX = 7000;
                        action2.target.scaleY = action2.target.scaleX;
                    }
                    if (this.owner.game.treasure.grid.cursor.tile == action2) {
                        final int screenY2 = action2.target.screenY;
                        action2.target.setScreenXY(action2.target.screenX, screenY2 + 2);
                        action2.target.drawScaled(canvas2, this.offsetX, this.offsetY, shiftX, shiftY, this.zoomNumerator, this.zoomDenominator);
                        action2.target.setScreenXY(action2.target.screenX, screenY2);
                    }
                    else {
                        action2.target.drawScaled(canvas2, this.offsetX, this.offsetY, shiftX, shiftY, this.zoomNumerator, this.zoomDenominator);
                    }
                    // With noRoads set, teleport tiles (type 8) get their target grid coordinates
                    // drawn as red text over them.
                    if (this.owner.game.treasure.noRoads) {
                        switch (action2.type) {
                            case 8: {
                                final Point2 tileToScreen = this.owner.tileToScreen(action2.cost, action2.range);
                                tileToScreen.x = this.toScreenX(tileToScreen.x);
                                tileToScreen.y = this.toScreenY(tileToScreen.y);
                                final GridTeleportAction teleport = (GridTeleportAction) action2;
                                canvas2.drawText(Text.valueOf(teleport.gridX).append(",").append(teleport.gridY), tileToScreen.x, tileToScreen.y, -65536, -16777216, 495);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // The menu is drawn when the walk reaches the cursor tile, even if that tile is
                // offscreen, so tiles on later diagonals paint over it; it is centred horizontally
                // on the cursor point and sits just above it.
                if (this.owner.game.treasure.grid.cursor.tile == action2) {
                    final int screenX = this.toScreenX(this.owner.game.treasure.grid.cursor.x);
                    final int screenY3 = this.toScreenY(this.owner.game.treasure.grid.cursor.y);
                    this.owner.menu.posX = (short) (screenX - this.owner.menu.width2 / 2);
                    this.owner.menu.posY = (short) (screenY3 - this.owner.menu.height2);
                    this.owner.menu.draw(canvas2);
                }
                if (row2 == k || row2 == rowCount - 1) {
                    k++;
                    break;
                }
                row2++;
                col2--;
            }
        }
    }

    public final int toScreenY(final int n) {
        // Same mapping as toScreenX on the y axis.
        return this.offsetY + (this.dragY - this.anchorY + n) * this.zoomNumerator / this.zoomDenominator;
    }

    public final int toMapX(final int n) {
        // Inverse of toScreenX, also with integer division, so a round trip can differ by
        // rounding.
        return this.anchorX - this.dragX + (n - this.offsetX) * this.zoomDenominator / this.zoomNumerator;
    }

    public final int toMapY(final int n) {
        return this.anchorY - this.dragY + (n - this.offsetY) * this.zoomDenominator / this.zoomNumerator;
    }
}
