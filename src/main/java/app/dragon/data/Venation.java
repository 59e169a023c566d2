/*
 * One venation row from config, with its item, gold and material costs and up to six skill entries
 * keyed by slot number. The three has-methods each compare one cost with the player's current
 * counts in GameState.
 */
package app.dragon.data;

import engine.Actor;
import app.config.GameState;
import app.mathutil.Text;
import app.stack.ViewStack;

public final class Venation extends Actor {
    public int id;
    public int itemNum;
    public int gold;
    public ViewStack skills = null;
    public int venationNum;

    public Venation() {
        this.skills = new ViewStack();
    }

    /**
     * Returns null for a slot with no z entry in the config row.
     */
    public final TaskRewardText getSkill(int id) {
        Text key = Text.valueOf(id);
        return (TaskRewardText) this.skills.getViewByKey(key);
    }

    /**
     * Passes when the gift count for item id 999 is at least itemNum; an itemNum of 0 always
     * passes.
     */
    public final boolean hasRequiredItem() {
        GameState gs = GameState.getInstance();
        int itemId = 999;
        int count = gs.giftCounter.getCount(itemId);
        return count >= this.itemNum;
    }

    public final boolean hasEnoughGold() {
        // gold is stored in units of 10000 money. For example, gold 3 needs a balance of at least
        // 30000.
        return GameState.getInstance().player.getMoney() >= this.gold * 10000;
    }

    public final boolean hasEnoughMaterial() {
        GameState gs = GameState.getInstance();
        // Reads the food id from the template of DragonData.view, so a pet must be selected first.
        int matId = gs.dragonData.view.template.getFoodId();
        int count = gs.giftCounter.getCount(matId);
        return count >= this.venationNum;
    }
}
