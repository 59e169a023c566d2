/*
 * Holds the village's placed land objects in cells and the building types in a SlotRegistry, and
 * answers queries over them. These include lookups by position, item id, group index or type id,
 * counts, and rectangle searches for neighbours around a footprint. loadCells fills a separate
 * events list of CellRef pairs from JSON, and hasCells reports on that list. The static helpers
 * turn registry views into a sorted shop list and into a request body that lists neighbour item
 * ids. Kind numbers are those of LandObject.create: 1 is used here for plots and 4 for the
 * facility search.
 */
package game.village.model;

import app.config.GameState;
import app.mathutil.ByteReader;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Size;
import app.mathutil.Text;
import engine.Actor;
import app.sprite.SlotPanel;
import app.json.JsonArray;
import app.json.JsonObject;
import app.stack.ViewSorter;
import app.stack.ViewStack;

/**
 * Land manager for the village grid.
 *
 * Handles:
 * - Placed land objects
 * - Building slot lookup
 * - Cell entries read from JSON
 * - Neighbour searches around a land object
 */
public final class LandManager extends Actor {
    public ByteReader cellFlags;
    public boolean enabled;
    public ObjectList rules = null;
    public SlotRegistry registry;
    public int cellCount;
    public ObjectList events = null;
    public ObjectList cells = null;
    public int cursorIndex;
    // Set while the touch highlight points into the island, so that it is drawn again.
    public boolean dirty;

    /**
     * Fills cellFlags with a fixed six-byte sequence and rules with five fixed points, in this
     * order. The registry starts with five empty groups.
     */
    public LandManager() {
        this.events = new ObjectList();
        this.registry = new SlotRegistry();
        this.cells = new ObjectList();
        this.cellFlags = new ByteReader();
        this.cellFlags.append(0);
        this.cellFlags.append(1);
        this.cellFlags.append(3);
        this.cellFlags.append(4);
        this.cellFlags.append(3);
        this.cellFlags.append(1);
        this.enabled = true;
        this.rules = new ObjectList();
        Point2 p0 = new Point2();
        p0.x = 14;
        p0.y = 9;
        this.rules.add(p0);
        Point2 p1 = new Point2();
        p1.x = 10;
        p1.y = 11;
        this.rules.add(p1);
        Point2 p2 = new Point2();
        p2.x = 10;
        p2.y = 9;
        this.rules.add(p2);
        Point2 p3 = new Point2();
        p3.x = 10;
        p3.y = 15;
        this.rules.add(p3);
        Point2 p4 = new Point2();
        p4.x = 13;
        p4.y = 15;
        this.rules.add(p4);
    }

    /**
     * Get sorted list of ready slots from a ViewStack.
     */
    public static ObjectList sortedReady(ViewStack source) {
        ObjectList sorted = new ObjectList();
        int count = source.views.size();
        for (int i = 0; i < count; i++) {
            Actor raw = source.getView(i);
            BuildSlot slot = (BuildSlot)raw;
            // Keeps types flagged ready (SlotRegistry.load sets ready on every type it reads)
            // whose harvested flag passes MathUtil.invert. updateHarvestable is what sets
            // harvested for placed container types.
            if (slot.ready && MathUtil.invert(slot.harvested)) {
                sorted.add(slot);
            }
        }
        // SlotOrder returns right.unlockDay minus left.unlockDay, so types with unlockDay 3, 10
        // and 5 compare as 10 before 5 before 3.
        SlotOrder comparator = new SlotOrder();
        boolean flag = true;
        ViewSorter.sort(sorted, comparator, flag);
        return sorted;
    }

    /**
     * Build request JSON with an item ID and the IDs of the given neighbours.
     */
    public static JsonObject buildRequest(int typeId, ViewStack validSlots) {
        // The body always has mybId. around is added only for a non-null, non-empty neighbour
        // stack: neighbours with item ids 12 and 40 give "12,40", with a comma before every id
        // after the first.
        JsonObject json = new JsonObject();
        Text key = new Text("mybId");
        json.put(key, typeId);

        if (validSlots != null) {
            int slotCount = validSlots.views.size();
            if (slotCount > 0) {
                Text idList = new Text();
                for (int i = 0; i < slotCount; i++) {
                    Actor raw = validSlots.getView(i);
                    LandObject entry = (LandObject)raw;
                    if (i > 0) {
                        idList = idList.append(",");
                    }
                    idList = idList.append(entry.itemId);
                }
                // The Text object that served as the mybId key gets a new value here instead of a
                // fresh key being made.
                key.value = "around";
                json.put(key, idList);
                return json;
            }
        }
        return json;
    }

    public final ViewStack findAdjacentFacilities(LandObject obj, int bx, int by) {
        GameState gameState = GameState.getInstance();
        int maxLevel = obj.getMaxLevel();
        Size objSize = obj.getSize(maxLevel);
        // The search box is the object's footprint at its max level grown by margin on every side.
        // Margin 2, bx 10, by 8 and a 3 by 3 footprint give x 8, y 6, width 7, height 7.
        int bufX = bx - gameState.buildingLimits.margin;
        int bufY = by - gameState.buildingLimits.margin;
        int bufW = objSize.width + gameState.buildingLimits.margin * 2;
        int bufH = objSize.height + gameState.buildingLimits.margin * 2;
        ViewStack results = new ViewStack();
        int totalCells = this.cells.size();
        for (int i = 0; i < totalCells; i++) {
            Actor raw = this.cells.get(i);
            LandObject cell = (LandObject)raw;
            int cellType = cell.type.type;
            // Only active cells of kind 4 are tested, each with its own footprint at its own max
            // level.
            if (cellType == 4 && cell.active) {
                int cellLevel = cell.getMaxLevel();
                Size cellSize = cell.getSize(cellLevel);
                boolean hit = SlotPanel.intersects(
                    bufX, bufY, bufW, bufH,
                    cell.posX, cell.posY,
                    cellSize.width, cellSize.height);
                if (hit) {
                    // Results are keyed by item id text, so a later cell with the same item id is
                    // dropped and the first one is kept.
                    Text cellId = Text.valueOf(cell.itemId);
                    if (!results.contains(cellId)) {
                        results.add(cell, cellId);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Same box test as findAdjacentFacilities, but for active cells of kind 1.
     */
    public final ViewStack findAdjacentPlots(LandObject obj, int bx, int by) {
        GameState gameState = GameState.getInstance();
        int maxLevel = obj.getMaxLevel();
        Size objSize = obj.getSize(maxLevel);
        int bufX = bx - gameState.buildingLimits.margin;
        int bufY = by - gameState.buildingLimits.margin;
        int bufW = objSize.width + gameState.buildingLimits.margin * 2;
        int bufH = objSize.height + gameState.buildingLimits.margin * 2;
        ViewStack results = new ViewStack();
        int totalCells = this.cells.size();
        for (int i = 0; i < totalCells; i++) {
            Actor raw = this.cells.get(i);
            LandObject cell = (LandObject)raw;
            int cellType = cell.type.type;
            if (cellType == 1 && cell.active) {
                int cellLevel = cell.getMaxLevel();
                Size cellSize = cell.getSize(cellLevel);
                boolean hit = SlotPanel.intersects(
                    bufX, bufY, bufW, bufH,
                    cell.posX, cell.posY,
                    cellSize.width, cellSize.height);
                if (hit) {
                    Text cellId = Text.valueOf(cell.itemId);
                    if (!results.contains(cellId)) {
                        results.add(cell, cellId);
                    }
                }
            }
        }
        return results;
    }

    /**
     * Find a cell instance by its grid position.
     */
    public final LandObject findAt(int x, int y) {
        // Only a cell's top-left position is compared, so a point inside a larger footprint finds
        // nothing. The first exact match wins.
        int total = this.cells.size();
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            if (entry.posX == x && entry.posY == y) {
                LandObject result = entry;
                return result;
            }
        }
        LandObject result = null;
        return result;
    }

    /**
     * Searches the registry groups in index order 0 to 4 and returns the first type with this id,
     * or null.
     */
    public final BuildSlot findSlot(int typeId) {
        BuildSlot slot = this.registry.findType(typeId);
        return slot;
    }

    public final void loadCells(JsonArray cellArray, boolean replace) {
        // A null array leaves events as they are. With replace false, the new entries are appended
        // after the existing ones.
        if (cellArray == null) {
            return;
        }
        if (replace) {
            this.events.clear();
        }
        int count = cellArray.items.size();
        for (int i = 0; i < count; i++) {
            JsonObject cellJson = cellArray.getObject(i);
            // Every array element yields one CellRef, even a null element or one that lacks bId or
            // id; fields that are absent stay 0.
            CellRef ref = new CellRef();
            if (cellJson != null) {
                Text bidKey = new Text("bId");
                boolean hasBid = cellJson.has(bidKey);
                if (hasBid) {
                    int bid = cellJson.getInt(bidKey);
                    ref.buildingId = bid;
                }
                Text idKey = new Text("id");
                boolean hasId = cellJson.has(idKey);
                if (hasId) {
                    int cid = cellJson.getInt(idKey);
                    ref.itemId = cid;
                }
            }
            this.events.add(ref);
        }
    }

    /**
     * Reports on the events that loadCells fills, not on placed cells.
     */
    public final boolean hasCells() {
        int total = this.events.size();
        return total > 0;
    }

    /**
     * Count existing cells with a given slot index.
     */
    public final int countWithKind(int kindIndex) {
        // Matches type.index, which SlotRegistry.load sets to the type's position within its own
        // group. Cells whose types come from different groups but share that position are
        // therefore counted together.
        int total = this.cells.size();
        int tally = 0;
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            int entryIndex = entry.type.index;
            if (entryIndex == kindIndex) {
                tally = tally + 1;
            }
        }
        return tally;
    }

    /**
     * Mark slots of the third group that already have placed cells as harvested.
     */
    public final void updateHarvestable() {
        // Group 2 holds the types read under the containers key. A type is marked harvested once
        // any cell with its index exists. The flag is never cleared here, so it stays set after
        // such a cell is gone.
        ViewStack reg = (ViewStack)this.registry.groups.get(2);
        int total = reg.views.size();
        for (int i = 0; i < total; i++) {
            Actor raw = reg.getView(i);
            BuildSlot slot = (BuildSlot)raw;
            int slotIndex = slot.index;
            int existCount = countWithKind(slotIndex);
            if (existCount > 0) {
                slot.harvested = true;
            }
        }
    }

    /**
     * Count cells with a given building type.
     */
    public final int countOfType(int typeValue) {
        // Compares type.type, the kind from 0 to 4, so countOfType(1) counts plots whether active
        // or not.
        int total = this.cells.size();
        int tally = 0;
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            int entryType = entry.type.type;
            if (entryType == typeValue) {
                tally = tally + 1;
            }
        }
        return tally;
    }

    /**
     * Get all cells with plot type.
     */
    public final ObjectList getPlots() {
        // Includes inactive plots, unlike findAdjacentPlots.
        ObjectList result = new ObjectList();
        int total = this.cells.size();
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            int entryType = entry.type.type;
            if (entryType == 1) {
                result.add(entry);
            }
        }
        return result;
    }

    /**
     * Find a cell instance by item ID.
     */
    public final LandObject findById(int id) {
        int total = this.cells.size();
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            int entryId = entry.itemId;
            if (entryId == id) {
                LandObject result = entry;
                return result;
            }
        }
        LandObject result = null;
        return result;
    }

    /**
     * Find a cell instance by slot index and return its position.
     */
    public final Point2 findPositionByKind(int kindIndex) {
        // Returns a new Point2 copied from the first matching cell, so changing the point does not
        // move the cell. Returns null when no cell has this index.
        int total = this.cells.size();
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            int entryIndex = entry.type.index;
            if (entryIndex == kindIndex) {
                Point2 pos = new Point2();
                int posX = entry.posX;
                pos.x = posX;
                int posY = entry.posY;
                pos.y = posY;
                return pos;
            }
        }
        Point2 result = null;
        return result;
    }

    /**
     * Find a cell instance by slot index.
     */
    public final LandObject findByKind(int kindIndex) {
        int total = this.cells.size();
        for (int i = 0; i < total; i++) {
            Actor raw = this.cells.get(i);
            LandObject entry = (LandObject)raw;
            int entryIndex = entry.type.index;
            if (entryIndex == kindIndex) {
                LandObject result = entry;
                return result;
            }
        }
        LandObject result = null;
        return result;
    }

    /**
     * Find the first placed building of a building type id (3001, 3002, ...).
     */
    public final LandObject findByType(int typeId) {
        int total = this.cells.size();
        for (int i = 0; i < total; i++) {
            LandObject entry = (LandObject)this.cells.get(i);
            // Cells with no type are skipped, and the comparison uses the registry id, not the
            // kind.
            if (entry.type != null && entry.type.id == typeId) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Grid position of the first placed building of a type id, or null when there is none.
     */
    public final Point2 positionOf(int typeId) {
        // Like findPositionByKind, but keyed by type id, and it also returns a fresh copy.
        LandObject entry = findByType(typeId);
        if (entry == null) {
            return null;
        }
        Point2 pos = new Point2();
        pos.x = entry.posX;
        pos.y = entry.posY;
        return pos;
    }
}
