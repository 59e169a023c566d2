/*
 * Builds and holds the treasure-hunt board. load takes a MapData and loads the grid and style
 * sprite files. It turns each JSON cell into an Action tile, drawing random types from a per-level
 * pool for road cells. It then places the cursor on the start tile and creates an ItemEntry for
 * each filled party slot. step finds the neighbouring tile for a move. serialize writes entries,
 * counters, tiles and cursor into a ';'-separated save text. load must run before the tile, cursor
 * and entry methods, because tiles, cursor and entries are null until then.
 */
package app.treasure;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.sprite.Sprite;
import app.sprite.SpriteFile;
import app.config.GameState;
import app.battle.hero.HeroCombatant;
import app.pet.team.PetTeam;
import app.action.Action;
import app.stack.ViewStack;

/** Treasure-hunt tile map: the tile grid, the cursor, the party entries and the stat bonuses. */
public final class TileMap extends Actor
{
    /**
     * Only bonusMap is created here; tiles, entries and cursor stay null until load.
     */
    public TileMap()
    {
        bonusMap = new ViewStack();
        pendingText = null;
    }

    /**
     * Set by load; its id selects the tile-type pool and is written into the save text, and its
     * styleId picks the style sprite file.
     */
    public MapData         level;
    public MapCursor       cursor;
    public SpriteFile      stylePak;
    public SpriteFile      gridPak;
    /**
     * Must be set before addOrUpdateBonus is called; that method adds this object itself when no
     * bonus of its stat type is stored.
     */
    public StatBonus       selectedBonus;
    public int             scrollX;
    public int             scrollY;
    public Text            stylePath;
    /**
     * Written as 1 or 0 in the last field of the save text.
     */
    public boolean         flipped;
    public boolean         dirty;

    public PetTeam         registry;
    /**
     * Flat indices y * size + x of tiles whose type is not 0, rebuilt by buildReachable.
     */
    public IntList         visited;
    /** Tile rows, indexed [y][x]. */
    public ObjectList      tiles = null;
    /**
     * Party entries keyed by their pet id text; their order is the order used by serializeEntries.
     */
    public ViewStack       entries = null;
    /**
     * StatBonus objects keyed by the text of their stat type; applyBonus reads key 0 and
     * getDefaultBonus reads key 1.
     */
    public ViewStack       bonusMap = null;

    public Text pendingText;
    // the next move is made with a die roll (sent with the move request)
    public boolean useDice;
    // set while a won tile's reward waits to be announced instead of replaying the fight
    public boolean pending;

    /** Returns the opposite direction; other values pass through unchanged. */
    public static int rotateDirection(int direction)
    {
        // Applying this twice gives back the starting direction, for example 1 to 3 to 1.
        switch (direction)
        {
        case 0: return 2;
        case 1: return 3;
        case 2: return 0;
        case 3: return 1;
        default: return direction;
        }
    }

    /** Count non-empty tiles of a given type. */
    public final int countTilesOfType(int type)
    {
        // Each row's own size bounds x, so rows of different widths are counted correctly; cells
        // with value 0 are skipped whatever their type.
        int rows = this.tiles.size();
        int count = 0;
        for (int y = 0; y < rows; y++)
        {
            ObjectList row = (ObjectList) this.tiles.get(y);
            for (int x = 0, cols = row.size(); x < cols; x++)
            {
                Action cell = (Action) row.get(x);
                if (cell.value != 0 && cell.type == type)
                    count++;
            }
        }
        return count;
    }

    /** Get tile at grid position, or null if out of bounds. */
    public final Action getTile(int x, int y)
    {
        // y is checked against the row count and x against the width of row y.
        if (x >= 0 && y >= 0 && y < this.tiles.size() && x < ((ObjectList) this.tiles.get(y)).size())
        {
            ObjectList row = (ObjectList) this.tiles.get(y);
            return (Action) row.get(x);
        }
        return null;
    }

    /** Records the index y * size + x of every tile whose type is not 0. */
    public final void buildReachable()
    {
        // A new list on each call, so indices from an earlier board do not remain.
        this.visited = new IntList();
        int size = this.tiles.size();
        for (int y = 0; y < size; y++)
        {
            ObjectList row = (ObjectList) this.tiles.get(y);
            // The row count also serves as the row width, so every row must have at least size
            // cells; for example, with 5 rows tile (2,3) is recorded as 3*5+2 = 17.
            for (int x = 0; x < size; x++)
            {
                if (((Action) row.get(x)).type != 0)
                    this.visited.add(y * size + x);
            }
        }
    }

    public final void load(MapData mapData)
    {
        // level must be set before loadPakFiles, which reads its styleId.
        this.level = mapData;
        GameState data = GameState.getInstance();

        this.loadPakFiles();

        // removeAt below shrinks this list as road cells draw from it.
        IntList typePool = data.treasure.buildTileTypes(level.id);

        this.tiles = new ObjectList();
        // The board is dimension by dimension, taken from the grid's row count, so the map's
        // gridWidth and gridHeight must cover it; getCell returns null outside them.
        int dimension = this.level.grid.size();
        this.tiles.setSize(dimension);
        {
            for (int y = 0; y < dimension; y++)
            {
                ObjectList row = new ObjectList();
                row.setSize(dimension);
                this.tiles.set(y, (Object) row);

                for (int x = 0; x < dimension; x++)
                {
                    JsonObject cell = mapData.getCell(x, y);
                    Text key = new Text(); key.value = "gridType";
                    int gridType = cell.getInt(key);
                    key.value = "roadType";
                    int roadType = cell.getInt(key);

                    boolean isRandom;
                    // On a level the treasure state marks as special, type 24 becomes 27 and skips
                    // both the pool draw and Action.load.
                    if (gridType == 24 && data.treasure.isSpecialReward(this.level.id))
                    {
                        gridType = 27;
                        isRandom = true;
                    }
                    else
                    {
                        isRandom = false;
                    }

                    Action tile;
                    if (isRandom)
                    {
                        tile = Action.create(gridType, roadType);
                    }
                    else
                    {
                        // Only road cells with grid type 0 draw from the pool, and none do when
                        // noRoads is set, the mode in which serialize returns null.
                        boolean shouldRandom = roadType != 0 && gridType == 0 && !data.treasure.noRoads;
                        if (shouldRandom)
                        {
                            // Draw a type from the pool without putting it back; 3 once the pool is empty.
                            int remaining = typePool.values.length;
                            int chosen;
                            if (remaining > 0)
                            {
                                // Example: pool {5, 8, 9} with pick 1 gives type 8 and leaves {5,
                                // 9}.
                                int pick = data.random.nextInt(0, remaining);
                                chosen = typePool.values[pick];
                                typePool.removeAt(pick);
                            }
                            else
                            {
                                chosen = 3;
                            }
                            // Drawn tiles get road type 1 and take nothing else from the JSON
                            // cell.
                            tile = Action.create(chosen, 1);
                        }
                        else
                        {
                            tile = Action.create(gridType, roadType);
                            // Only this branch copies the JSON cell's other fields into the tile.
                            Action.load(tile, cell);
                        }
                    }

                    // Grid position, owner and the two sprites of the tile.
                    tile.cost = x;
                    // cost and range hold the tile's x and y; step and serialize read the cursor
                    // position from them.
                    tile.range = y;
                    tile.owner = this;
                    tile.target = Sprite.create(this.gridPak);
                    // The grid sprite frame follows the tile type, and the style sprite frame is
                    // value + 1, so value 0 uses frame 1.
                    tile.target.setFrame(tile.type, 0);
                    tile.source = Sprite.create(this.stylePak);
                    int tileVariant = tile.value + 1;
                    tile.source.setFrame(tileVariant, 0);

                    row.set(x, tile);
                }
            }
        }

        this.cursor = new MapCursor();
        // findStartTile scans tiles, so the cursor is placed only after the grid loop.
        this.cursor.tile = this.findStartTile();
        this.entries = new ViewStack();

        // Empty slots are skipped, but item.index keeps the slot number i, so saved indices can
        // have gaps.
        ObjectList members = PetTeam.createFromGame().getSlots();
        int n = members.size();
        for (int i = 0; i < n; i++)
        {
            HeroCombatant hero = (HeroCombatant) members.get(i);
            if (hero == null) continue;
            ItemEntry item = new ItemEntry();
            item.loadFrom(hero);
            item.index = i;
            // item.image must be non-null here, because entries are keyed by its pet id.
            Text key = Text.valueOf(item.image.id);
            this.entries.add(item, key);
        }

        // Runs last so visited reflects the tiles just built.
        this.buildReachable();
    }

    /** Finds the tile next to the cursor for a move in the given direction. */
    public final TileMove step(int direction)
    {
        // The direction is reversed first, and TileMove reports the reversed value; for example, 2
        // becomes 0, which moves to y + 1.
        direction = TileMap.rotateDirection(direction);

        // Only directions 0 to 3 set dest, so no other value may be passed.
        Point2 dest = null;
        switch (direction)
        {
        case 0:
            dest = new Point2();
            dest.x = this.cursor.tile.cost;
            dest.y = this.cursor.tile.range + 1;
            break;
        case 1:
            dest = new Point2();
            dest.x = this.cursor.tile.cost + 1;
            dest.y = this.cursor.tile.range;
            break;
        case 2:
            dest = new Point2();
            dest.x = this.cursor.tile.cost;
            dest.y = this.cursor.tile.range - 1;
            break;
        case 3:
            dest = new Point2();
            dest.x = this.cursor.tile.cost - 1;
            dest.y = this.cursor.tile.range;
            break;
        }

        // A destination off the board gives a null tile, which TileMove passes on.
        Action tile = this.getTile(dest.x, dest.y);
        TileMove out = new TileMove();
        out.direction = direction;
        out.tile = tile;
        return out;
    }

    /** Party entries as comma-separated index,weight,positionX triples. */
    public final Text serializeEntries()
    {
        Text out = new Text();
        // With no entries, last is -1 and the result is empty.
        int last = this.entries.views.size() - 1;
        for (int i = 0; i <= last; i++)
        {
            ItemEntry item = (ItemEntry) this.entries.getView(i);
            // Example: index 2, weight 5 and positionX 30 give "2,5,30"; entries are joined by
            // further commas, so each takes three fields.
            out = out.append(item.index).append(",").append(item.weight).append(",").append(item.positionX);
            if (i != last)
                out = out.append(",");
        }
        return out;
    }

    /** Builds the saved-state text (entries, values, tiles, cursor, flip flag); null in view-only mode. */
    public final Text serialize()
    {
        GameState data = GameState.getInstance();
        if (data.treasure.noRoads)
            return null;

        // Layout: entries; counters 603, 602 and 601, each cast to byte before appending; an empty
        // field; level id. Tiles, cursor and flip flag follow, each ending in ';'.
        Text s = new Text().append(this.serializeEntries())
            .append(";").append((byte) data.treasure.getCounter(603))
            .append(",").append((byte) data.treasure.getCounter(602))
            .append(",").append((byte) data.treasure.getCounter(601))
            .append(";").append(";").append(this.level.id)
            .append(";");

        ObjectList moved = new ObjectList();
        // Tiles are walked row by row, using the row count as the width, as in buildReachable.
        int xSize = this.tiles.size();
        for (int y = 0; y < xSize; y++)
        {
            ObjectList row = (ObjectList) this.tiles.get(y);
            for (int x = 0; x < xSize; x++)
            {
                Action tile = (Action) row.get(x);
                // Type-0 tiles are left out, so only tiles of other types are written, in row
                // order.
                if (tile.type == 0) continue;
                moved.add(tile);
            }
        }

        int size = moved.size();
        // Labels are joined by commas with ';' after the last; when there are no such tiles, the
        // tile field and its ';' are left out entirely.
        for (int i = 0; i <= size - 1; i++)
        {
            Text raw = s.append(((Action) moved.get(i)).getLabel());
            Text separated = raw;
            if (i == size - 1)
                separated = separated.append(";");
            else
                separated = separated.append(",");
            s = separated;
        }

        // cursorDirection stays -1 unless it has been set; cost and range are the cursor tile's x
        // and y.
        s = s.append(this.cursor.cursorDirection)
            .append(",").append(this.cursor.tile.cost)
            .append(",").append(this.cursor.tile.range)
            .append(";");

        if (this.flipped) s = s.append(1);
        else               s = s.append(0);
        s = s.append(";");

        // The text is also stored as the treasure state's mapFile before it is returned.
        data.treasure.mapFile = s;
        return s;
    }

    /** Adds the bonus stored under key 0, given in hundredths of a percent. */
    public final int applyBonus(int count)
    {
        Text key = Text.valueOf(0);
        StatBonus bonus = (StatBonus) this.bonusMap.getViewByKey(key);
        // Example: value 250 and count 400 give 400 + 250*400/10000 = 410; integer division
        // truncates, and with no bonus the count is returned unchanged.
        return bonus != null ? count + bonus.value * count / 10000 : count;
    }

    /** Loads the grid sprite file and the sprite file of the level's style. */
    public final void loadPakFiles()
    {
        Text path = new Text("tmgrid.pak");
        this.gridPak = new SpriteFile();
        this.gridPak.loadResource(path);

        this.stylePath = new Text("tmstyle_");
        // Example: styleId 3 gives tmstyle_3.pak.
        this.stylePath = this.stylePath.append(this.level.styleId);
        this.stylePath = this.stylePath.append(".pak");
        this.stylePak = new SpriteFile();
        this.stylePak.loadResource(this.stylePath);
    }

    /** Saves each entry's positionX and replaces it with its positionY. */
    public final void applyScale()
    {
        int count = this.entries.views.size();
        for (int i = 0; i < count; i++)
        {
            ItemEntry entry = (ItemEntry) this.entries.getView(i);
            // Multiplying by 100 and dividing by 100 gives positionY back unless the product
            // overflows int.
            int scaled = entry.positionY * 100;
            int renderX = scaled / 100;
            // savedValue is written before positionX is replaced, so a following restoreScale can
            // put it back.
            entry.savedValue = entry.positionX;
            entry.positionX = renderX;
        }
    }

    /** Restores the positionX saved by applyScale. */
    public final void restoreScale()
    {
        int count = this.entries.views.size();
        for (int i = 0; i < count; i++)
        {
            ItemEntry entry = (ItemEntry) this.entries.getView(i);
            // Without a prior applyScale this copies whatever savedValue holds, which is 0 for an
            // entry never scaled.
            entry.positionX = entry.savedValue;
        }
    }

    /**
     * Returns the first type-1 tile in row order, or the tile at (0,0) when there is none.
     */
    public final Action findStartTile()
    {
        int rows = this.tiles.size();
        for (int y = 0; y < rows; y++)
        {
            ObjectList row = (ObjectList) this.tiles.get(y);
            for (int x = 0, cols = row.size(); x < cols; x++)
            {
                Action cell = (Action) row.get(x);
                if (cell.type == 1) return cell;
            }
        }
        return this.getTile(0, 0);
    }

    /**
     * Counts tiles with a nonzero value whatever their type, while buildReachable tests type
     * instead.
     */
    public final int countOccupied()
    {
        int rows = this.tiles.size();
        int count = 0;
        for (int y = 0; y < rows; y++)
        {
            ObjectList row = (ObjectList) this.tiles.get(y);
            for (int x = 0, cols = row.size(); x < cols; x++)
            {
                Action cell = (Action) row.get(x);
                count += cell.value != 0 ? 1 : 0;
            }
        }
        return count;
    }

    /** Stores the selected bonus under its stat type. */
    public final void addOrUpdateBonus()
    {
        // Each pass compares against a stored entry; when one matches, it is updated and
        // nothing is added to bonusMap.
        int i = this.bonusMap.views.size();
        // Walks from the last entry to the first, and the first match found is updated in place.
        while (--i >= 0)
        {
            StatBonus existing = (StatBonus) this.bonusMap.getView(i);
            if (existing.statType == this.selectedBonus.statType)
            {
                existing.statType = this.selectedBonus.statType;
                existing.value = this.selectedBonus.value;
                return;
            }
        }
        // When no stored bonus matches, selectedBonus itself is added under the text of its stat
        // type.
        Text key = Text.valueOf(this.selectedBonus.statType);
        this.bonusMap.add(this.selectedBonus, key);
    }

    public final StatBonus getDefaultBonus()
    {
        // Looks up the bonus stored for stat type 1 by addOrUpdateBonus.
        Text key = Text.valueOf(1);
        return (StatBonus) this.bonusMap.getViewByKey(key);
    }

    public final int getCapacity()
    {
        // Row count times the level's gridWidth; for example, 6 rows and gridWidth 8 give 48.
        return this.tiles.size() * this.level.gridWidth;
    }
}
