package app.grid;

import engine.Actor;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.json.JsonArray;
import app.json.JsonObject;
import app.texture.Encryptor;

/**
 * Map layout parsed from JSON (plain or encrypted): grid size, cells
 * and map events.
 */
public final class MapLayout extends Actor {
    public int cellsPerRow;
    public int gridWidth;
    public int gridHeight;
    public int styleId;
    // the reward level and the dungeon area of this map (from the map list's level and AreaId)
    public int level;
    public int areaId;
    public int mapEventCount;
    public Text mapName;
    public int gridCount;
    public ObjectList grids = null;
    public ObjectList mapEvents = null;

    public MapLayout() {
        this.mapEvents = new ObjectList();
    }

    public final void addCellData(int x, int y, JsonObject cell) {
        ObjectList row = (ObjectList) this.grids.get(y);
        row.set(x, cell);
    }

    public final void load(Text layoutStr) {
        Text key = new Text();
        // Text not wrapped in braces is encrypted
        boolean needsDecrypt = layoutStr != null && layoutStr.length() >= 0x2 && ('{' != layoutStr.charAt(0) || '}' != layoutStr.charAt(layoutStr.length() - 1));
        if (needsDecrypt) {
            layoutStr = Encryptor.decrypt(layoutStr);
        }
        JsonObject data = new JsonObject();
        data.parse(layoutStr);
        // All keys share one Text object, so each is set right before its read.
        Text gridCountVKey = key;
        gridCountVKey.value = "gridCountV";
        int gridCountV = data.getInt(gridCountVKey);
        Text gridCountHKey = key;
        gridCountHKey.value = "gridCountH";
        int gridCountH = data.getInt(gridCountHKey);
        Text gridWidthKey = key;
        gridWidthKey.value = "gridWidth";
        this.gridWidth = data.getInt(gridWidthKey);
        Text gridHeightKey = key;
        gridHeightKey.value = "gridHeight";
        this.gridHeight = data.getInt(gridHeightKey);
        Text styleIdKey = key;
        styleIdKey.value = "styleID";
        this.styleId = data.getInt(styleIdKey);
        this.grids = new ObjectList();
        this.grids.setSize(gridCountV);
        for (int i = 0; i < gridCountV; i++) {
            ObjectList row = new ObjectList();
            row.setSize(gridCountH);
            this.grids.set(i, row);
        }

        key.value = "grids";
        JsonArray gridsArr = data.getArray(key);
        if (gridsArr != null) {
            int size = gridsArr.items.size();
            for (int i = 0; i < size; i++) {
                JsonObject obj = gridsArr.getObject(i);
                // Cells go row-first: index i lands at x = i % gridCountH, y = i / gridCountH,
                // so x indexes into rows sized gridCountH.
                this.addCellData(i % gridCountH, i / gridCountH, obj);
            }
        }
        key.value = "mapEvent";
        JsonArray eventArr = data.getArray(key);
        if (eventArr != null) {
            int evtSize = eventArr.items.size();
            for (int i = 0; i < evtSize; i++) {
                JsonObject obj = eventArr.getObject(i);
                // Reuses the shared key; it is reset to "args" for each event.
                Text argKey = key;
                argKey.value = "args";
                Text args = obj.getText(argKey);
                this.mapEvents.add(args);
            }
        }
    }

    /**
     * Keeps the editor's saved (encrypted) layout text as the preset of this layout's floor, so
     * the next blank-level build (MapManager.loadLevel(null)) loads it instead of a blank grid.
     */
    public final void save(Text layoutText) {
        app.grid.MapManager manager = app.config.GameState.getInstance().mapManager;
        Text key = Text.valueOf(this.styleId);
        manager.presets.removeByKey(key);
        manager.presets.add(layoutText, key);
    }
}
