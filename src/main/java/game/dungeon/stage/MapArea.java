/*
 * Describes one map area loaded from JSON and gathers the dungeon stages that belong to it. load
 * scans a table of every stage and keeps those whose areaId matches. It sorts them into normal and
 * elite tables by the digit rule in isEliteId, marks each stage's hard flag to match, and puts
 * every match in allStages as well.
 */
package game.dungeon.stage;

import engine.Actor;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

public final class MapArea extends Actor {
    public Text areaId;
    public Text name;
    public int level;
    public Text desc;
    public int mapId;
    public RenderContext normalStages = null;
    public RenderContext eliteStages = null;
    public RenderContext allStages = null;

    // A fourth digit of 8 or higher marks a hard stage id.
    public static boolean isEliteId(int dataId) {
        // Reads the fourth character of the decimal id. For example, 10281 gives '8' and is hard,
        // while 10231 gives '3' and is normal.
        char digit = Text.valueOf(dataId).charAt(3);
        return digit >= '8';
    }

    public final void load(JsonObject json, RenderContext dungeonTable) {
        // New tables are made on each call, so loading again replaces the area's stages rather
        // than adding to them.
        this.normalStages = new RenderContext();
        this.eliteStages = new RenderContext();
        this.allStages = new RenderContext();
        Text key = new Text();
        key.value = "mapId";
        this.mapId = json.getInt(key);
        key.value = "AreaId";
        this.areaId = json.getText(key);
        key.value = "Name";
        this.name = json.getText(key);
        key.value = "level";
        this.level = json.getInt(key);
        ObjectList dungeonNames = dungeonTable.keys();
        key.value = "desc";
        this.desc = json.getText(key);
        int count = dungeonTable.map.size();
        for (int i = 0; i < count; i++) {
            Text dungeonName = (Text) dungeonNames.get(i);
            DungeonStage stage = (DungeonStage) dungeonTable.get(dungeonName);
            // Stages from other areas are skipped and keep their hard flag unchanged.
            if (stage.areaId.matches(this.areaId)) {
                int stageDataId = Integer.parseInt(stage.dungeonId.value);
                if (isEliteId(stageDataId)) {
                    stage.hard = true;
                    this.eliteStages.put(stage.dungeonId, stage);
                } else {
                    stage.hard = false;
                    this.normalStages.put(stage.dungeonId, stage);
                }
                this.allStages.put(stage.dungeonId, stage);
            }
        }
    }
}
