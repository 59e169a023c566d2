/*
 * PathController moves the sprite of an object being placed over the city grid and keeps the
 * object's grid cursor and reservation in step with it. startWalk and stopWalk only queue a state
 * in unit.stepB, and update applies the queue on its next call. Entering state 5 shows a hint and
 * snaps to the cursor, and leaving it hides the hint. In states 5 and 6, a press on or beside the
 * object starts a drag, and each drag event turns the pointer position plus a saved offset into a
 * tile. moveTowards shifts a blocked target towards a free tile before placing the sprite, then
 * picks a frame by whether the spot is placeable.
 */
package app.game.behavior;

import engine.Actor;
import app.game.task.UnitAction;
import app.manor.model.BuildingNames;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.HeatList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Size;
import app.mathutil.Text;
import app.sprite.SlotPanel;
import app.sprite.Sprite;
import game.village.model.LandObject;

public final class PathController extends Actor {
    /**
     * The CityScene that owns the grid, cursor, camera and hint display.
     */
    public CityScene pathfinder;
    /**
     * Offset from the pointer to the unit's screen position, saved on press. It is added to the
     * pointer while dragging so the grab point stays fixed.
     */
    public int targetX;
    public int targetY;
    /**
     * The reservation being placed. States 5 and 6 dereference it without a null check.
     */
    public UnitAction tile;
    public Sprite unit;
    /**
     * Set during a drag only when the pointer's tile differs from the cursor.
     */
    public boolean ready;
    /**
     * The unit's screen position after the last placeUnit. The drag offset is measured from it.
     */
    public int lastX;
    public int lastY;
    /**
     * True while the current press began on or next to the object. Only then do drag events move
     * it.
     */
    public boolean moving;

    public PathController() {
        this.pathfinder = (CityScene) PathController.placeholder;
        this.unit = null;
    }

    /**
     * Queues state 5. update applies it on its next call.
     */
    public final void startWalk() {
        unit.stepB = 5;
    }

    public final void placeUnit(int tileX, int tileY) {
        pathfinder.placeSprite(unit, tileX, tileY);
        this.lastX = unit.screenX;
        this.lastY = unit.screenY;
    }

    /**
     * Queues state 0, which leaves state 5, so update hides the hint.
     */
    public final void stopWalk() {
        unit.stepB = 0;
    }

    public final void moveTowards(int tileX, int tileY) {
        if (tile != null) {
            LandObject objectData = tile.order;
            if (objectData.type == null) {
                objectData.type = pathfinder.gameState.buildingsCache.findSlot(objectData.type.id);
            }

            // The footprint is always taken at the object's highest level.
            Size size = objectData.getSize(objectData.getMaxLevel());
            if (!CityScene.isAreaFree(tileX, tileY, size.width, size.height)) {
                int width = size.width;
                int height = size.height;
                // The search point is world (1200, 600), the middle of the 2400 by 1200 range that
                // update clamps to, converted to screen coordinates.
                Point2 nearFreeTile = pathfinder.findFreeTile(pathfinder.camera.toScreenX(1200), pathfinder.camera.toScreenY(600));

                // Step towards the free tile until the footprint fits or the tile is reached
                while (MathUtil.invert(CityScene.isAreaFree(tileX, tileY, width, height))) {
                    // Each pass moves one tile on both axes at once. For example, (3,10) heading
                    // for (6,8) goes through (4,9), (5,8) and (6,8).
                    if (tileX < nearFreeTile.x) {
                        ++tileX;
                    } else if (tileX > nearFreeTile.x) {
                        --tileX;
                    }

                    if (tileY < nearFreeTile.y) {
                        ++tileY;
                    } else if (tileY > nearFreeTile.y) {
                        --tileY;
                    }

                    if (tileY == nearFreeTile.y && tileX == nearFreeTile.x) {
                        break;
                    }
                }

                Point2 place = new Point2();
                place.x = tileX;
                place.y = tileY;
                tileX = place.x;
                tileY = place.y;
            }

            this.placeUnit(tileX, tileY);
            this.pathfinder.setCursor(tileX, tileY);
            // The frame is the footprint width minus 1, plus 4 when placeable and plus 8
            // otherwise. A width-2 object uses frame 5 or 9.
            int facing = size.width - 1;
            boolean flipped = this.pathfinder.isPlaceable(tileX, tileY, objectData);
            if (flipped) {
                unit.setFrame(facing + 4, 0);
            } else {
                unit.setFrame(facing + 8, 0);
            }
        }
    }

    public final int update() {
        unit.cycleFrame();
        unit.stepVelocity();
        // Only one axis is corrected per call because of the else-if chain. A unit at (-5, 1300)
        // gets x fixed now and y on the next update.
        if (unit.screenX < 0) {
            unit.setScreenXY(0, unit.screenY);
        } else if (unit.screenX >= 2400) {
            unit.setScreenXY(2399, unit.screenY);
        } else if (unit.screenY < 0) {
            unit.setScreenXY(unit.screenX, 0);
        } else if (unit.screenY >= 1200) {
            unit.setScreenXY(unit.screenX, 1199);
        }

        // A queued state is applied here. spareY is reset so the bob cycle restarts, and stepB
        // goes back to -1 so the change happens only once.
        if (unit.stepB != -1) {
            switch (unit.stepA) {
                case 5:
                    this.pathfinder.showHint(false, (Text) null);
                    break;
            }

            unit.stepA = unit.stepB;
            unit.stepB = -1;
            unit.spareY = 0;
            switch (unit.stepA) {
                case 5:
                    Text walkText = BuildingNames.nameOf(141321);
                    this.pathfinder.showHint(true, walkText);
                    this.moveTowards(this.pathfinder.cursorX, this.pathfinder.cursorY);
                    break;
            }
        }

        switch (unit.stepA) {
            // In state 0, a tap on a tile inside the grid moves the cursor and the unit there,
            // then falls through to the break.
            case 0:
                if (Input.isTapped()) {
                    Point2 tile = this.pathfinder.getPointerTile(false);
                    if (CityScene.isInside(tile.x, tile.y)) {
                        this.pathfinder.setCursor(tile.x, tile.y);
                        this.placeUnit(tile.x, tile.y);
                    }
                }
            case 1:
            case 2:
            case 3:
            case 4:
            default:
                break;
            case 5:
            case 6:
                if (Input.isPressed(134217728)) {
                    Point2 cursorTile = this.pathfinder.getPointerTile(true);
                    int order = tile.order.getMaxLevel();
                    Size size = tile.order.getSize(order);
                    Rect footprint = new Rect();
                    // The footprint grows by one tile on each side. With the cursor at (10,4) and
                    // size 2 by 3, it becomes x 9, y 3, width 4, height 5.
                    footprint.x = this.pathfinder.cursorX - 1;
                    footprint.y = this.pathfinder.cursorY - 1;
                    footprint.width = size.width + 2;
                    footprint.height = size.height + 2;
                    // Start dragging only when the press lands on or next to the object
                    if (SlotPanel.contains(footprint.x, footprint.y, footprint.width, footprint.height, cursorTile.x, cursorTile.y)) {
                        // Example: a unit drawn at screen x 300 with the pointer at 280 gives
                        // targetX 20, so the unit stays 20 pixels right of the pointer while
                        // dragging.
                        int pointerX = Input.getX();
                        int pointerY = Input.getY();
                        this.targetX = this.pathfinder.camera.toScreenX(this.lastX);
                        this.targetX -= pointerX;
                        this.targetY = this.pathfinder.camera.toScreenY(this.lastY);
                        this.targetY -= pointerY;
                        this.moving = true;
                    } else {
                        this.moving = false;
                    }
                } else if (Input.isDragging()) {
                    if (this.moving) {
                        CityScene areaSearch = this.pathfinder;
                        int dragX = this.targetX;
                        int dragY = this.targetY;
                        Point2 tileLeft = areaSearch.screenToTile(dragX + Input.getX(), dragY + Input.getY());
                        int newTX = tileLeft.x;
                        int newTY = tileLeft.y;
                        if (CityScene.isInside(newTX, newTY)) {
                            areaSearch.controller.ready = false;
                            // moveTowards runs only when the tile actually changes, which saves
                            // work on drag events within one tile.
                            if (newTX != areaSearch.cursorX) {
                                areaSearch.controller.ready = true;
                            } else if (newTY != areaSearch.cursorY) {
                                areaSearch.controller.ready = true;
                            }

                            if (areaSearch.controller.ready) {
                                areaSearch.setCursor(newTX, newTY);
                                areaSearch.controller.moveTowards(areaSearch.cursorX, areaSearch.cursorY);
                            }
                        }

                        // The main listener is told with value 1 on every drag event of a move
                        // that started on the object, even when the tile did not change.
                        if (this.pathfinder.mainListener != null) {
                            HeatList msg = new HeatList();
                            msg.value = 1;
                            this.pathfinder.mainListener.onComplete(msg);
                        }
                    }
                } else if (Input.isReleased(134217728)) {
                    // Releasing clears the offset, and moving stays as it is until the input is no
                    // longer held.
                    this.targetX = 0;
                    this.targetY = 0;
                } else if (!Input.isHeld(134217728)) {
                    this.moving = false;
                }

                // Lifts the tile sprite by bobHeights[spareY % 6] plus 10 above the unit and
                // copies the unit's screen position into the reservation.
                if (tile != null) {
                    int spriteIndex = unit.spareY % 6;
                    int v = this.pathfinder.bobHeights[spriteIndex] + 10;
                    tile.sprite.setScreenPosition(unit.screenX, unit.screenY, v);
                    tile.posX = unit.screenX;
                    tile.posY = unit.screenY;
                }
        }

        // spareY counts updates and drives the six-step bob cycle.
        ++unit.spareY;
        return 0;
    }
}
