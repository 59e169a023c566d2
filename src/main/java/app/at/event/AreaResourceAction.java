/*
 * Defines an event action that stores an area id and a resource id in JSON. When executed, it
 * starts a BossEffect with argument 1 on a new BattleState at step 13 and passes it to
 * BaseAction.showOnScreen. Readiness and blocking both read the disabled flag, and only setPending
 * changes that flag, through MathUtil.invert of its argument.
 */
package app.at.event;

import app.battle.BattleState;
import app.effect2.BossEffect;
import app.json.JsonObject;
import app.mathutil.MathUtil;
import app.mathutil.Text;

public final class AreaResourceAction extends BaseAction {
    public int areaId;
    public int resId;
    public boolean disabled;

    public AreaResourceAction() { this.actionId = 10; }

    @Override
    public JsonObject save() {
        JsonObject obj = new JsonObject();
        Text t = new Text();
        // The keys areaID and resID must match the ones load reads back.
        t.value = "areaID"; obj.put(t, this.areaId);
        t.value = "resID"; obj.put(t, this.resId);
        return obj;
    }

    @Override
    public void load(JsonObject json) {
        Text t = new Text("areaID"); this.areaId = json.getInt(t);
        t.value = "resID"; this.resId = json.getInt(t);
    }

    @Override
    public void setPending(boolean pending) {
        this.disabled = MathUtil.invert(pending);
    }

    @Override
    public boolean isReady() {
        // isBlocking returns the same value, so a ready action is also a blocking one.
        return !this.disabled;
    }

    @Override
    public boolean canRun() {
        return BaseAction.checkCondition(this.arg);
    }

    @Override
    public void execute() {
        BattleState bs = new BattleState();
        bs.step = 13;
        BossEffect effect = new BossEffect();
        effect.start(bs, 1);
        BaseAction.showOnScreen(effect);
    }

    @Override
    public boolean isBlocking() {
        return !this.disabled;
    }
}
