package game.dungeon.stage;

import engine.Actor;
import app.battle.hero.HeroStats;
import app.json.JsonArray;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;

/**
 * The campaign tables from the dungeon seed: enemies by id, stages by stage id and areas by area
 * id. Filled by load, in that order, since stages resolve enemies and areas collect stages.
 */
public final class DungeonConfig extends Actor {
    public RenderContext enemies = null;
    public RenderContext stages = null;
    public RenderContext areas = null;
    // ids of all stages, as Text
    public ObjectList ids = null;

    public DungeonConfig() {
        this.enemies = new RenderContext();
        this.stages = new RenderContext();
        this.areas = new RenderContext();
        this.ids = new ObjectList();
    }

    /**
     * Returns false and keeps the tables when json is null.
     */
    public final boolean load(JsonObject json) {
        if (json == null) {
            return false;
        }
        Text key = new Text();
        key.value = "dungeonEnemy";
        JsonArray list = json.getArray(key);
        int count = list.items.size();
        for (int i = 0; i < count; i++) {
            HeroStats enemy = new HeroStats();
            enemy.load(list.getObject(i));
            this.enemies.put(enemy.enemyId, enemy);
        }
        key.value = "dungeon";
        list = json.getArray(key);
        count = list.items.size();
        for (int i = 0; i < count; i++) {
            DungeonStage stage = new DungeonStage();
            stage.load(list.getObject(i), this.enemies);
            this.stages.put(stage.dungeonId, stage);
        }
        key.value = "dungeonArea";
        list = json.getArray(key);
        count = list.items.size();
        for (int i = 0; i < count; i++) {
            MapArea area = new MapArea();
            area.load(list.getObject(i), this.stages);
            this.areas.put(area.areaId, area);
        }
        this.ids = this.stages.keys();
        return true;
    }

    /**
     * The place of this stage id among ids, or -1.
     */
    public final int indexOf(int stageId) {
        Text id = Text.valueOf(stageId);
        for (int i = 0; i < this.ids.size(); i++) {
            if (id.matches((Text) this.ids.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The stage with this id, or null.
     */
    public final DungeonStage get(int stageId) {
        return (DungeonStage) this.stages.get(Text.valueOf(stageId));
    }
}
