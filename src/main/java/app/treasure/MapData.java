package app.treasure;

import engine.Actor;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.texture.Encryptor;

/** Tile-map level read from a map file: grid sizes, style id and the grid of cell objects. */
public final class MapData extends Actor
{
    public int styleId;
    // the map's id (MapId), its level and area in the treasure tables
    public int id;
    public int level;
    public int areaId;
    public int gridWidth;
    public int gridHeight;
    public int tileWidth;
    public int tileHeight;
    public int tileSize;
    public Text mapName;
    public ObjectList grid = null;
    // the map editor's settings (MapSettingsScreen reads and writes them; seed also fills the town settings dialog)
    public int rows;
    public int cols;
    public int width;
    public int height;
    public int seed;

    /**
     * Gives null outside gridWidth and gridHeight; these bounds come from the map file and are
     * separate from the grid list's own dimensions.
     */
    public final JsonObject getCell(int x, int y)
    {
        return x >= 0 && y >= 0
            && x < this.gridWidth && y < this.gridHeight
            ? (JsonObject) ((ObjectList) this.grid.get(y)).get(x)
            : null;
    }

    /**
     * The map text is decrypted before it is parsed. The grid gets gridCountV rows of gridCountH
     * cells each.
     */
    public final void load(Text data)
    {
        Text jsonText = Encryptor.decrypt(data);
        JsonObject root = new JsonObject();
        root.parse(jsonText);

        Text countVKey = new Text();  countVKey.value = "gridCountV";
        int vCount = root.getInt(countVKey);
        Text countHKey = new Text();  countHKey.value = "gridCountH";
        int hCount = root.getInt(countHKey);

        Text widthKey = new Text();  widthKey.value = "gridWidth";
        this.gridWidth = root.getInt(widthKey);
        Text heightKey = new Text();  heightKey.value = "gridHeight";
        this.gridHeight = root.getInt(heightKey);
        Text styleKey = new Text();  styleKey.value = "styleID";
        this.styleId = root.getInt(styleKey);

        this.grid = new ObjectList();
        this.grid.setSize(vCount);

        {
            for (int i = 0; i < vCount; i++)
            {
                ObjectList col_branch = new ObjectList();
                col_branch.setSize(hCount);
                this.grid.set(i, (Object) col_branch);
            }
        }

        Text gridsKey = new Text();  gridsKey.value = "grids";
        JsonArray gridsArr = root.getArray(gridsKey);
        // When there is no "grids" array, all cells stay null.
        if (gridsArr == null)
            return;

        for (int j = 0, size = gridsArr.items.size(); j < size; j++)
        {
            // The flat index is split using hCount as the row length. Example: with hCount 4, j =
            // 9 goes to x = 1, y = 2.
            int tileX = j % hCount;
            int tileY = j / hCount;
            JsonObject cellObj = gridsArr.getObject(j);
            ((ObjectList) this.grid.get(tileY)).set(tileX, cellObj);
        }
    }
}
