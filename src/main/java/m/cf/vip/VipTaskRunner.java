/*
 * Grants a VipRewardItem's reward entries, one per call. Each call takes the first entry off
 * current.rewardList, applies it to GameState by type, and shows a notice whose VipTaskCallback
 * calls runPendingTask again when it completes, so entries are handed out in list order with one
 * notice at a time. Once the list is empty, callback receives current. Types 8 and 9 change no
 * state here; they only build a notice from a name lookup.
 */
package m.cf.vip;

import app.config.GameState;
import app.config.NameResolver;

import app.dialog.MatchScreen;

import engine.Actor;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Text;

import m.bp.rewards.Reward;

import app.ui.Listener;

public final class VipTaskRunner extends Actor
{
    public Listener callback;
    public VipRewardItem current;
    
    // each entry is "type:value"; the notice's callback runs the next entry
    public void runPendingTask() {
        Input.reset();
        if (this.current.rewardList.size() > 0) {
            final VipTaskCallback next = new VipTaskCallback();
            next.step = 0;
            next.task = this;
            final GameState instance = GameState.getInstance();
            // The entry is removed before it is applied, so the next call, or the recursive call
            // for an unknown type, sees the following entry. The item's own list shrinks this way.
            final Text entry = (Text)this.current.rewardList.get(0);
            this.current.rewardList.removeAt(0);
            final ObjectList parts = entry.split(':');
            final int type = Reward.getRewardType((Text)parts.get(0));
            // The value is the second ':'-separated part. For types 0 to 8 it must be a decimal
            // integer, or Integer.parseInt throws NumberFormatException.
            final Text value = (Text)parts.get(1);
            switch (type) {
                case 0: {
                    instance.addGold(Integer.parseInt(value.value));
                    // Each notice template is looked up by number, and placeholder0 is replaced
                    // with the raw amount text, such as "100" for an entry whose value is 100.
                    final Text message = NameResolver.nameOf(22083).replace(instance.placeholder0, value);
                    new MatchScreen().attack(message, 1, next);
                    break;
                }
                case 1: {
                    instance.addCoins(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22068).replace(instance.placeholder0, value);
                    new MatchScreen().build(message, 1, next);
                    break;
                }
                case 2: {
                    instance.addReputation(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22077).replace(instance.placeholder0, value);
                    new MatchScreen().retreat(message, 1, next);
                    break;
                }
                case 3: {
                    instance.addGoods(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22010).replace(instance.placeholder0, value);
                    new MatchScreen().harvest(message, 1, next);
                    break;
                }
                case 4: {
                    instance.addYueLi(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22003).replace(instance.placeholder0, value);
                    new MatchScreen().castSpell(message, 6, 1, next);
                    break;
                }
                case 5: {
                    instance.addMana(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22069).replace(instance.placeholder0, value);
                    new MatchScreen().useItem(message, next);
                    break;
                }
                case 6: {
                    instance.addSoul(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22134).replace(instance.placeholder0, value);
                    new MatchScreen().castSpell(message, 6, 1, next);
                    break;
                }
                case 7: {
                    instance.addTicket(Integer.parseInt(value.value));
                    final Text message = NameResolver.nameOf(22025).replace(instance.placeholder0, value);
                    new MatchScreen().repair(message, 1, next);
                    break;
                }
                case 8: {
                    // The value is an id, and its name from nameTable fills placeholder0.
                    final int id = Integer.parseInt(value.value);
                    final Text template = NameResolver.nameOf(22060);
                    final Text name = instance.nameTable.nameOf(id);
                    final Text message = template.replace(instance.placeholder0, name);
                    new MatchScreen().castSpell(message, 6, 1, next);
                    break;
                }
                case 9: {
                    final Text template = NameResolver.nameOf(22078);
                    // The value holds "id,count": "7,2" puts the name for id 7 into placeholder1
                    // and "2" into placeholder0. The count is parsed again before use, so "02"
                    // shows as 2.
                    final ObjectList fields = value.split(',');
                    final int id = Integer.parseInt(((Text)fields.get(0)).value);
                    final Text name = instance.nameTable.nameOf(id);
                    final Text withName = template.replace(instance.placeholder1, name);
                    final Text count = Text.valueOf(Integer.parseInt(((Text)fields.get(1)).value));
                    final Text message = withName.replace(instance.placeholder0, count);
                    new MatchScreen().castSpell(message, 6, 1, next);
                    break;
                }
                // An unknown type shows no notice; it is skipped and the next entry runs at once.
                default: {
                    runPendingTask();
                    break;
                }
            }
        }
        else if (this.callback != null) {
            this.callback.onComplete(this.current);
        }
    }
}
