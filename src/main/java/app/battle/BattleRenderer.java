package app.battle;

import engine.Actor;
import app.at.event.AreaResourceAction;
import app.at.event.BaseAction;
import app.at.event.ClaimRewardAction;
import app.at.event.TeleportAction;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.sprite.Sprite;

/**
 * Renders the isometric cell grid of a {@link BattleScreen}.
 *
 * The renderer converts between map coordinates and screen coordinates via
 * {@link #toScreenX}, {@link #toScreenY}, {@link #toMapX}, and {@link #toMapY},
 * all of which account for the current zoom and camera offset.
 *
 * On each frame it walks all cells diagonally twice:
 *   1. First pass — draws each cell's {@code pendingTarget} sprite.
 *   2. Second pass — draws each ready cell's {@code target} sprite, optional debug
 *      labels, and the owner's cursor layer over the cursor cell.
 *
 * Sprites outside the visible rectangle are skipped.
 */
public final class BattleRenderer extends Actor {

    /** Horizontal scroll offset in map coordinates. */
    public int focusX;
    /** Vertical scroll offset in map coordinates. */
    public int focusY;
    /** Screen X of the renderer's drawing origin. */
    public short originX;
    /** Screen Y of the renderer's drawing origin. */
    public short originY;
    /** Zoom numerator; combined with {@link #zoomDenominator} to produce the current scale factor. */
    public int zoomNumerator;
    /** Zoom denominator; paired with {@link #zoomNumerator}. */
    public int zoomDenominator;
    /** Colour value, opaque black by default. */
    public int borderColor;
    /** Screen width, set by the owner. */
    public short screenWidth;
    /** Screen height, set by the owner. */
    public short screenHeight;
    /** Width of the visible area in screen pixels, used to size the culling rectangle. */
    public int viewWidth;
    /** Height of the visible area in screen pixels, used to size the culling rectangle. */
    public int viewHeight;
    /** X offset passed to the last {@link #drawScene} call. */
    public byte cameraX;
    /** Y offset passed to the last {@link #drawScene} call. */
    public byte cameraY;
    /** Remaining frames of board shake; the owner decrements it each frame. */
    public byte shakeFrames;
    /** Shake phase; negated each frame, its parity picks the shake axis. */
    public byte shakeDirection;
    /** Shake parameter passed to {@code MathUtil.scaleSigned}. */
    public byte shakeRange;
    /** Shake parameter passed to {@code MathUtil.scaleSigned}. */
    public byte shakeStrength;
    /** The parent battle board that owns this renderer and its cell grid. */
    public BattleScreen owner;

    public BattleRenderer() {
        this.zoomNumerator = 1;
        this.zoomDenominator = 1;
        // -16777216 is 0xFF000000, opaque black in ARGB.
        this.borderColor = -16777216;
        this.owner = (BattleScreen) Actor.NONE;
        this.viewWidth = ScreenMetrics.getScaledWidth();
        this.viewHeight = ScreenMetrics.getScaledHeight();
    }

    /**
     * Tells whether a sprite is hidden or its bounds do not overlap the given rectangle.
     *
     * @param action the {@link Sprite} whose position to test
     * @param bounds the visible area in map coordinates
     * @return {@code true} when the sprite should be skipped
     */
    private static boolean isOffscreen(Sprite action, Rect bounds) {
        // A sprite is culled when it is hidden or lies wholly outside the rectangle; screenZ lifts
        // the sprite upward, so it is subtracted from Y. Touching edges count as outside.
        return !action.visible
                || action.screenX + action.bounds.x >= bounds.x + bounds.width
                || action.screenX + action.bounds.x + action.bounds.width <= bounds.x
                || action.screenY - action.screenZ + action.bounds.y >= bounds.y + bounds.height
                || action.screenY - action.screenZ + action.bounds.y + action.bounds.height <= bounds.y;
    }

    /** Converts a map-X coordinate to a screen-X coordinate, factoring in zoom and camera offset. */
    public final int toScreenX(int x) {
        // Multiplying before dividing keeps precision; with zoom 2/1, origin 10, camera 0, focus 0
        // and x 5 the result is 10 + 5 * 2 = 20.
        return this.originX + (((this.cameraX - this.focusX) + x) * this.zoomNumerator) / this.zoomDenominator;
    }

    /**
     * Draws the owner's cell grid in diagonal order, in two passes.
     *
     * <ol>
     *   <li>Each cell's {@code pendingTarget} sprite.</li>
     *   <li>Each ready cell's {@code target} sprite; with the map manager's debug flag on,
     *       action types 10, 11 and 15 also get a text label with their values. Over the
     *       cursor cell the owner's main layer is drawn.</li>
     * </ol>
     *
     * The cursor cell's sprites are drawn two pixels lower. Sprites outside the visible
     * area are skipped.
     *
     * @param canvas the canvas to draw into
     * @param dx     the x offset from the renderer's origin
     * @param dy     the y offset from the renderer's origin
     */
    public final void drawScene(Canvas2 canvas, int dx, int dy) {
        // The offsets are stored as bytes, so shake offsets beyond -128..127 wrap around.
        this.cameraX = (byte) dx;
        this.cameraY = (byte) dy;
        int offsetX = this.focusX - this.cameraX;
        int offsetY = this.focusY - this.cameraY;
        
        Rect clipRect = new Rect();
        // The culling rectangle is the screen mapped back into map space, shifted by the camera
        // offset so that shaken sprites are compared in the same space they are drawn in.
        clipRect.x = this.toMapX(0);
        clipRect.y = this.toMapY(0);
        // At zoom 1/2 a 480-pixel view covers 960 map units.
        clipRect.width = (this.viewWidth * this.zoomDenominator) / this.zoomNumerator;
        clipRect.height = (this.viewHeight * this.zoomDenominator) / this.zoomNumerator;
        
        int totalMap = game.mapManager.grid.cells.size();
        // An n-by-n grid has 2n - 1 anti-diagonals; for n = 3 there are 5, numbered 0 to 4.
        int loopLimit = (totalMap * 2) - 1;
        
        int m = 0;
        while (m < loopLimit) {
            int baseX;
            int baseY;
            if (m >= totalMap) {
                // After the middle diagonal the walk starts on the first row that still reaches
                // the diagonal, for example m = 3, n = 3 starts at (1, 2).
                baseX = (m - totalMap) + 1;
                baseY = m - baseX;
            } else {
                baseX = 0;
                baseY = m;
            }
            while (true) {
                // Cells are indexed as cells[baseX][baseY], so the grid is assumed square: every
                // row must have totalMap entries.
                ObjectList row = (ObjectList) game.mapManager.grid.cells.get(baseX);
                BaseAction cellAction = (BaseAction) row.get(baseY);
                
                // The frame is advanced even when the sprite is culled, so off-screen animations
                // stay in step.
                cellAction.pendingTarget.cycleFrame();
                if (!BattleRenderer.isOffscreen(cellAction.pendingTarget, clipRect)) {
                    if (game.mapManager.grid.cursor.action == cellAction) {
                        // The cursor cell is drawn two pixels lower and its Y is restored
                        // afterwards, so the stored position is left unchanged.
                        int savedY = cellAction.pendingTarget.screenY;
                        cellAction.pendingTarget.setScreenXY(cellAction.pendingTarget.screenX, savedY + 2);
                        cellAction.pendingTarget.drawScaled(canvas, this.originX, this.originY, offsetX, offsetY, this.zoomNumerator, this.zoomDenominator);
                        cellAction.pendingTarget.setScreenXY(cellAction.pendingTarget.screenX, savedY);
                    } else {
                        cellAction.pendingTarget.drawScaled(canvas, this.originX, this.originY, offsetX, offsetY, this.zoomNumerator, this.zoomDenominator);
                    }
                    short animFrame = cellAction.pendingTarget.animIndex;
                }
                
                // The diagonal ends when it reaches column m, or the last row of the grid once
                // past the middle diagonal.
                if (baseX == m || baseX == totalMap - 1) {
                    break;
                }
                baseX++;
                baseY--;
            }
            m++;
        }
        
        int n = 0;
        while (n < loopLimit) {
            int baseX;
            int baseY;
            if (n >= totalMap) {
                baseX = (n - totalMap) + 1;
                baseY = n - baseX;
            } else {
                baseX = 0;
                baseY = n;
            }
            while (true) {
                ObjectList row = (ObjectList) game.mapManager.grid.cells.get(baseX);
                BaseAction cellAction = (BaseAction) row.get(baseY);
                cellAction.target.cycleFrame();
                
                // Only ready cells draw their target; the pending sprite from the first pass stays
                // underneath it.
                if (!BattleRenderer.isOffscreen(cellAction.target, clipRect) && cellAction.isReady()) {
                    // Targets are forced to a scale of 7000 on both axes.
                    if (cellAction.target.scaleY != 7000) {
                        cellAction.target.scaleY = 7000;
                        cellAction.target.scaleX = cellAction.target.scaleY;
                    }
                    if (game.mapManager.grid.cursor.action == cellAction) {
                        int savedY = cellAction.target.screenY;
                        cellAction.target.setScreenXY(cellAction.target.screenX, savedY + 2);
                        cellAction.target.drawScaled(canvas, this.originX, this.originY, offsetX, offsetY, this.zoomNumerator, this.zoomDenominator);
                        cellAction.target.setScreenXY(cellAction.target.screenX, savedY);
                    } else {
                        cellAction.target.drawScaled(canvas, this.originX, this.originY, offsetX, offsetY, this.zoomNumerator, this.zoomDenominator);
                    }
                    
                    if (game.mapManager.enabled) {
                        // The casts depend on actionId matching the subclass: 10 is
                        // AreaResourceAction, 15 TeleportAction and 11 ClaimRewardAction.
                        switch (cellAction.actionId) {
                            case 10:
                                Point2 tilePos10 = this.owner.tileToScreen(cellAction.delay, cellAction.extra);
                                tilePos10.x = this.toScreenX(tilePos10.x);
                                tilePos10.y = this.toScreenY(tilePos10.y);
                                AreaResourceAction resAction = (AreaResourceAction) cellAction;
                                canvas.drawText(Text.valueOf(resAction.resId), tilePos10.x, tilePos10.y, -65536, -16777216, 495);
                                break;
                            case 15:
                                Point2 tilePos15 = this.owner.tileToScreen(cellAction.delay, cellAction.extra);
                                tilePos15.x = this.toScreenX(tilePos15.x);
                                tilePos15.y = this.toScreenY(tilePos15.y);
                                TeleportAction teleportAction = (TeleportAction) cellAction;
                                canvas.drawText(Text.valueOf(teleportAction.targetX).append(",").append(teleportAction.targetY), tilePos15.x, tilePos15.y, -65536, -16777216, 495);
                                break;
                            case 11:
                                Point2 tilePos11 = this.owner.tileToScreen(cellAction.delay, cellAction.extra);
                                tilePos11.x = this.toScreenX(tilePos11.x);
                                tilePos11.y = this.toScreenY(tilePos11.y);
                                ClaimRewardAction claimAction = (ClaimRewardAction) cellAction;
                                canvas.drawText(Text.valueOf(claimAction.areaId).append(",").append(claimAction.resId), tilePos11.x, tilePos11.y, -65536, -16777216, 495);
                                break;
                            default:
                                break;
                        }
                    }
                }
                
                // The cursor layer is drawn during the second pass, right after the cursor cell,
                // so cells later in diagonal order draw over it. This runs even when the cell is
                // culled or not ready.
                if (game.mapManager.grid.cursor.action == cellAction) {
                    int cursorScreenX = this.toScreenX(game.mapManager.grid.cursor.x);
                    int cursorScreenY = this.toScreenY(game.mapManager.grid.cursor.y);
                    // The layer is centred horizontally on the cursor and its bottom edge sits on
                    // the cursor point.
                    this.owner.mainLayer.posX = (short) (cursorScreenX - (this.owner.mainLayer.width2 / 2));
                    this.owner.mainLayer.posY = (short) (cursorScreenY - this.owner.mainLayer.height2);
                    this.owner.mainLayer.draw(canvas);
                }
                
                if (baseX == n || baseX == totalMap - 1) {
                    break;
                }
                baseX++;
                baseY--;
            }
            n++;
        }
    }

    /** Converts a map-Y coordinate to a screen-Y coordinate, factoring in zoom and camera offset. */
    public final int toScreenY(int y) {
        return this.originY + (((this.cameraY - this.focusY) + y) * this.zoomNumerator) / this.zoomDenominator;
    }

    /** Converts a screen-X coordinate to a map-X coordinate, accounting for zoom and camera offset. */
    public final int toMapX(int x) {
        // This is the inverse of toScreenX; integer division rounds toward zero, so a round trip
        // can be off by one unit when the zoom is not 1/1.
        int i = (x - this.originX) * this.zoomDenominator;
        i /= this.zoomNumerator;
        return (this.focusX + i) - this.cameraX;
    }

    /** Converts a screen-Y coordinate to a map-Y coordinate, accounting for zoom and camera offset. */
    public final int toMapY(int y) {
        int i = (y - this.originY) * this.zoomDenominator;
        i /= this.zoomNumerator;
        return (this.focusY + i) - this.cameraY;
    }
}
