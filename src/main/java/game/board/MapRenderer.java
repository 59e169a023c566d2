/*
 * Draws a square grid of MapCell sprites taken from the VillageScreen in mapState. It scales them
 * by scaleNum/scaleDen around screenBaseX/Y and shifts them by the scroll that drawTiles stores in
 * cachedSpriteVisible and resizeFlag. toScreenX/Y and toMapX/Y convert between map and screen
 * coordinates with that same stored scroll, so they follow the last drawTiles call. Each frame,
 * cells are visited one anti-diagonal at a time and culled against the visible map area. Each cell
 * gets a frame chosen by its kind, and kind-2 cells with a positive count get that count drawn
 * above them.
 */
package game.board;

import engine.Actor;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;
import m.bd.mine.MapCell;

public final class MapRenderer
extends Actor {
    public VillageScreen mapState;
    public short screenBaseX;
    public short screenBaseY;
    public short cellPixelWidth;
    public short cellPixelHeight;
    public int mapWidth;
    public int mapHeight;
    public byte cachedSpriteVisible;
    public byte resizeFlag;
    public byte draggable;
    public byte pressed;
    public byte pickedUp;
    public byte targetAttackRow;
    public int scaleNum;
    public int scaleDen;
    public int backgroundColor;
    public int baseWidth;
    public int baseHeight;
    /// Screen shake: frames left, amplitude, decay and the alternating direction sign
    public int shakeFrames;
    public int shakeAmplitude;
    public int shakeDecay;
    public byte shakeSign = 1;
    
    /**
     * Scale starts at 1/1, so map and screen units match until scaleNum/scaleDen change.
     * baseWidth/baseHeight are the screen size that drawTiles turns into the visible map area.
     */
    public MapRenderer() {
        this.mapState = (VillageScreen) MapRenderer.prototype;
        this.scaleNum = 1;
        this.scaleDen = 1;
        this.backgroundColor = -16777216;
        this.baseWidth = ScreenMetrics.getScaledWidth();
        this.baseHeight = ScreenMetrics.getScaledHeight();
    }
    
    /**
     * Example with base 100, stored scroll 10, mapWidth 50 and scale 2/1: mapX 60 gives 100 + (10
     * - 50 + 60) * 2 = 140.
     */
    public final int toScreenX(final int mapX) {
        return this.screenBaseX + (this.cachedSpriteVisible - this.mapWidth + mapX) * this.scaleNum / this.scaleDen;
    }
    
    public final int toScreenY(final int mapY) {
        return this.screenBaseY + (this.resizeFlag - this.mapHeight + mapY) * this.scaleNum / this.scaleDen;
    }
    
    /**
     * Inverse of toScreenX: 140 gives (140 - 100) * 1 / 2 + 50 - 10 = 60. The division truncates,
     * so neighbouring screen values such as 140 and 141 map to the same map value.
     */
    public final int toMapX(final int screenX) {
        return (screenX - this.screenBaseX) * this.scaleDen / this.scaleNum + this.mapWidth - this.cachedSpriteVisible;
    }
    
    public final int toMapY(final int screenY) {
        return (screenY - this.screenBaseY) * this.scaleDen / this.scaleNum + this.mapHeight - this.resizeFlag;
    }
    
    public final void drawTiles(final Canvas2 g, final int mapScrollX, final int mapScrollY) {
        // The byte cast keeps only the low 8 bits, so a scroll outside -128..127 wraps. All four
        // conversion methods read these stored values.
        this.cachedSpriteVisible = (byte)mapScrollX;
        this.resizeFlag = (byte)mapScrollY;
        // tx/ty are the offsets handed to drawScaled for every cell; with mapWidth 50 and scroll
        // 10, tx is 40.
        final int tx = this.mapWidth - this.cachedSpriteVisible;
        final int ty = this.mapHeight - this.resizeFlag;
        // The viewport is the screen's area in map units, shifted back by the scroll: with
        // baseWidth 480 at scale 2/1 its width is 480 * 1 / 2 = 240.
        final Rect viewport = new Rect();
        viewport.x = this.toMapX(0);
        final Rect rect = viewport;
        rect.x -= this.cachedSpriteVisible;
        viewport.y = this.toMapY(0);
        final Rect rect2 = viewport;
        rect2.y -= this.resizeFlag;
        viewport.width = this.baseWidth * this.scaleDen / this.scaleNum;
        viewport.height = this.baseHeight * this.scaleDen / this.scaleNum;
        // size is the number of rows, and columns are read up to size - 1, so every row must hold
        // at least size cells.
        final int size = this.mapState.village.cells.size();
        // Walk the grid diagonal by diagonal
        for (int diag = size * 2 - 1, i = 0; i < diag; ++i) {
            int r;
            int c;
            // Diagonal i starts at row 0, column i while i < size, and otherwise at row i - size +
            // 1, column size - 1. For size 3 the order is (0,0); (0,1),(1,0); (0,2),(1,1),(2,0);
            // (1,2),(2,1); (2,2), so cells with a larger r + c are drawn over the ones before
            // them.
            if (i < size) {
                r = 0;
                c = i;
            }
            else {
                r = i - size + 1;
                c = i - r;
            }
            while (true) {
                final MapCell cell = (MapCell) ((ObjectList)this.mapState.village.cells.get(r)).get(c);
                cell.sprite.setFrame(2, 0);
                cell.sprite.cycleFrame();
                boolean skip = false;
                final Sprite spr = cell.sprite;
                if (spr.visible) {
                    // A cell is skipped when it is hidden or when its box, raised by screenZ, lies
                    // wholly outside the viewport. Because the tests use >= and <=, a box that
                    // only touches a viewport edge also counts as outside.
                    skip = ((spr.screenX + spr.bounds.x >= viewport.x + viewport.width) | (spr.screenX + spr.bounds.x + spr.bounds.width <= viewport.x) | (spr.screenY - spr.screenZ + spr.bounds.y >= viewport.y + viewport.height) | (spr.screenY - spr.screenZ + spr.bounds.y + spr.bounds.height <= viewport.y));
                }
                else {
                    skip = true;
                }
                if (!skip) {
                    switch (cell.kind) {
                        // Kind 0 falls through to kind 1. Kinds other than 0 to 2 keep the frame
                        // set before the visibility test.
                        case 0: {}
                        case 1: {
                            cell.sprite.setFrame(2, 0);
                            break;
                        }
                        case 2: {
                            if (cell.count > 0) {
                                cell.sprite.setFrame(3, 0);
                                break;
                            }
                            cell.sprite.setFrame(4, 0);
                            break;
                        }
                    }
                    cell.sprite.drawScaled(g, this.screenBaseX, this.screenBaseY, tx, ty, this.scaleNum, this.scaleDen);
                    switch (cell.kind) {
                        case 2: {
                            if (cell.count > 0) {
                                final Point2 screenPos = this.mapState.cellPosition(cell.row, cell.col);
                                final int tx2 = this.toScreenX(screenPos.x);
                                // The count text is placed 15 pixels above the cell's screen
                                // position, which comes from the screen's cellPosition.
                                final int ty2 = this.toScreenY(screenPos.y) - 15;
                                final Text text = Text.valueOf(cell.count);
                                Canvas2.setFont(14);
                                g.drawTextAligned(text, -1, -16777216, tx2, ty2, 1, 1, 0, 3);
                                break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                // The walk ends at column 0 (where r == i) in the first half, or at the last row
                // in the second half.
                if (r == i || r == size - 1) {
                    break;
                }
                --c;
                ++r;
            }
        }
    }
}
