/*
 * Holds one dungeon stage loaded from JSON, with its enemy line-up and its reward. load fills
 * enemies with numbered slots and records in spawnSlots which of the nine positions each slot
 * stands on. buildEnemyList turns that back into a nine-entry list by position, and buildRewards
 * copies out the reward's drop list.
 */
package game.dungeon.stage;

import engine.Actor;
import app.battle.hero.HeroStats;
import app.json.JsonObject;
import app.mathutil.ObjectList;
import app.mathutil.RenderContext;
import app.mathutil.Text;
import app.pet.team.DataUtil;
import app.pet.team.RuneSlots;

public final class DungeonStage extends Actor {
    public Text dungeonId;
    public Text name;
    public int dunLevel;
    public int exp;
    public boolean hard;
    public Reward reward;
    public Text areaId;
    public Text dialog;
    public int heroId;
    public int nameId;
    public RenderContext enemies = null;
    public RuneSlots spawnSlots;

    public DungeonStage() {
        this.enemies = new RenderContext();
        this.spawnSlots = new RuneSlots();
    }

    /**
     * Positions whose slot is 0 or less are left unset, so the list always has nine entries with
     * gaps where no enemy stands.
     */
    public final ObjectList buildEnemyList() {
        ObjectList list = new ObjectList();
        list.setSize(9);
        for (int i = 0; i < 9; i++) {
            int slot = this.spawnSlots.getSlot(i);
            if (slot > 0) {
                list.set(i, DataUtil.getData(this.enemies, slot));
            }
        }
        return list;
    }

    /**
     * The stage's possible drops (DropItem), in a new list a fight's result can keep.
     */
    public final ObjectList buildRewards() {
        ObjectList list = new ObjectList();
        int count = this.reward.drops.size();
        for (int i = 0; i < count; i++) {
            // Copies references into a new list, so the list can change without touching the
            // reward, while the DropItem objects themselves stay shared.
            list.add(this.reward.drops.get(i));
        }
        return list;
    }

    public final void load(JsonObject json, RenderContext enemyTable) {
        Text key = new Text();
        key.value = "AreaId";
        this.areaId = json.getText(key);
        key.value = "DunId";
        this.dungeonId = json.getText(key);
        key.value = "Name";
        this.name = json.getText(key);
        key.value = "DunLevel";
        this.dunLevel = json.getInt(key);
        // Reward.load reads this same "Exp" key from this JSON, so the stage and its reward hold
        // the same exp.
        key.value = "Exp";
        this.exp = json.getInt(key);
        key.value = "HeroId";
        this.heroId = json.getInt(key);
        key.value = "NameId";
        this.nameId = json.getInt(key);
        key.value = "Dialog";
        this.dialog = json.getText(key);
        key.value = "Enemys";
        // Entries are "enemyId,position" pairs separated by '|'
        ObjectList mainParts = json.getText(key).split('|');
        int count = mainParts.size();
        for (int i = 0; i < count; i++) {
            ObjectList subParts = ((Text) mainParts.get(i)).split(',');
            Text enemyId = (Text) subParts.get(0);
            // The position must be 0 to 8 for buildEnemyList, which reads only those nine, to
            // place the enemy.
            int posIndex = Integer.parseInt(((Text) subParts.get(1)).value);
            HeroStats enemy = (HeroStats) enemyTable.get(enemyId);
            // Slots are numbered from 1 in the order they are listed, because buildEnemyList skips
            // slots of 0. For example, "A,4|B,0" stores A under "1" and B under "2", sets position
            // 4 to slot 1 and position 0 to slot 2.
            int slot = i + 1;
            Text slotKey = Text.valueOf(slot);
            this.enemies.put(slotKey, enemy);
            this.spawnSlots.setSlot(posIndex, slot);
        }
        this.reward = new Reward();
        this.reward.load(json);
    }
}
