/*
 * Holds a stage's cells as a list of row lists of BaseAction and answers queries over them: counts
 * by arg and action id, lookup by coordinates, and a start cell chosen by the map manager's
 * forward flag. nextCell steps from the cursor's current cell to a neighbour through cellAt, using
 * that cell's delay and extra fields as x and y. The constructor does not create cells, so it must
 * be filled before any query runs.
 */
package app.grid;

import engine.Actor;
import battle.FightResultScreen;
import app.config.GameState;
import app.at.event.BaseAction;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.pet.team.PetTeam;
import app.sprite.SpriteFile;
import app.stack.ViewStack;

/**
 * Grid map of a stage: rows of cells, the cursor and pending map events.
 */
public final class GridMap extends Actor {
    public MapLayout layout;
    /** Cursor on the grid. */
    public Pointer cursor;
    public SpriteFile pathFinder;
    public AttributeBonus attributes;
    public int cellsWide;
    public int cellsHigh;
    public Text mapName;
    public Text selectedKey;
    public FightResultScreen selected;
    public PetTeam eventsMap;
    /** Rows of cells. */
    public ObjectList cells = null;
    public ViewStack cellRecords = null;
    /** Event queue for map popups. */
    public ObjectList pendingEvents = null;

    public GridMap() {
        this.cellRecords = new ViewStack();
        this.eventsMap = null;
        this.selectedKey = null;
        this.pendingEvents = new ObjectList();
    }

    /**
     * Swaps 0 with 2 and 1 with 3; any other value is returned unchanged.
     */
    private static int rotateDirection(int n) {
        switch (n) {
            case 0:
                n = 2;
                break;
            case 1:
                n = 3;
                break;
            case 0x2:
                n = 0;
                break;
            case 0x3:
                n = 1;
                break;
        }
        return n;
    }

    public final int countOfType(int eventId) {
        int count = this.cells.size();
        int result = 0;
        for (int y = 0; y < count; y++) {
            ObjectList row = (ObjectList) this.cells.get(y);
            int width = row.size();
            for (int x = 0; x < width; x++) {
                BaseAction cell = (BaseAction) row.get(x);
                if (0 != cell.arg && cell.actionId == eventId) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Scans rows top to bottom and each row left to right. It returns the first cell with actionId
     * 1 when the map manager runs forward, and actionId 2 otherwise. With no match it falls back
     * to the cell at (0, 0), which is null for an empty grid.
     */
    public final BaseAction findCurrentCell() {
        GameState _gs3 = GameState.getInstance();
        int count = this.cells.size();
        int y = 0;
        while (y < count) {
            ObjectList row = (ObjectList) this.cells.get(y);
            int width = row.size();
            int x = 0;
            while (x < width) {
                BaseAction cell = (BaseAction) row.get(x);
                if (_gs3.mapManager.forward) {
                    if (cell.actionId == 1) {
                        return cell;
                    }
                } else if (cell.actionId == 2) {
                    return cell;
                }
                x++;
            }
            y++;
        }
        return this.cellAt(0, 0);
    }

    /**
     * Negative coordinates, a y past the row count, or an x past the width of row y all give null,
     * so rows of different widths are handled.
     */
    public final BaseAction cellAt(int x, int y) {
        if (x >= 0 && y >= 0) {
            int total = this.cells.size();
            // y is checked against the row count and x against the width of row y.
            if (y < total && x < ((ObjectList) this.cells.get(y)).size()) {
                ObjectList row = (ObjectList) this.cells.get(y);
                return (BaseAction) row.get(x);
            }
            return null;
        }
        return null;
    }

    /**
     * A cell counts as occupied when its arg is non-zero, whatever its action id.
     */
    public final int countOccupied() {
        int count = this.cells.size();
        int result = 0;
        for (int y = 0; y < count; y++) {
            ObjectList row = (ObjectList) this.cells.get(y);
            int width = row.size();
            for (int x = 0; x < width; x++) {
                BaseAction cell = (BaseAction) row.get(x);
                if (0 != cell.arg) {
                    result++;
                }
            }
        }
        return result;
    }

    public final Move nextCell(int currentDir) {
        Point2 nextPos = null;
        // Applying rotateDirection twice restores each of 0 to 3, so dir equals currentDir for
        // those values.
        int dir = rotateDirection(rotateDirection(currentDir));
        // Each direction shifts the cursor cell's coordinates: 0 to y + 1, 1 to x + 1, 2 to y - 1
        // and 3 to x - 1. For example, from (2, 4) direction 3 targets (1, 4).
        switch (dir) {
            case 0:
                nextPos = new Point2();
                nextPos.x = this.cursor.action.delay;
                nextPos.y = this.cursor.action.extra + 1;
                break;
            case 1:
                nextPos = new Point2();
                nextPos.x = this.cursor.action.delay + 1;
                nextPos.y = this.cursor.action.extra;
                break;
            case 0x2:
                nextPos = new Point2();
                nextPos.x = this.cursor.action.delay;
                nextPos.y = this.cursor.action.extra - 1;
                break;
            case 0x3:
                nextPos = new Point2();
                nextPos.x = this.cursor.action.delay - 1;
                nextPos.y = this.cursor.action.extra;
                break;
        }
        // An off-grid target leaves move.cell null, while the direction is still set.
        BaseAction cell = this.cellAt(nextPos.x, nextPos.y);
        Move move = new Move();
        move.direction = dir;
        move.cell = cell;
        return move;
    }

    public final int totalCells() {
        // Multiplies the row count by layout.gridWidth rather than summing the row sizes; 5 rows
        // with gridWidth 8 give 40.
        return this.cells.size() * this.layout.gridWidth;
    }
}
