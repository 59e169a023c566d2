/*
 * Plays back a queue of reward commands one at a time. Each runCommand call takes the first
 * "type:value" entry, credits the matching GameState amount where the type has one, and shows a
 * message whose completion listener calls runCommand again. The chain therefore moves on only as
 * each message completes. Once the list is empty, the optional callback receives the queue.
 */
package app.command;

import app.model3.PlayerInfo;
import m.bp.rewards.Reward;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import engine.Actor;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.ui.Listener;

public final class CommandDispatcher
    extends Actor
{
    /**
     * Holds the pending commands as Text entries in rewardList; runCommand consumes them from the
     * front and removes each one.
     */
    public Reward queue;
    
    /**
     * Notified when rewardList is empty; if it is null, calling runCommand on an empty queue does
     * nothing.
     */
    public Listener callback;
    
    public final void runCommand()
    {
        Input.consume();
        if (queue.rewardList.size() > 0)
        {
            // Each entry gets a fresh mode-0 listener that points back here, so completing this
            // entry's message starts the next one.
            CloseCallback localCloseCallback = new CloseCallback();
            localCloseCallback.owner = this;
            localCloseCallback.mode = 0;
            Reward reward = queue;
            GameState instance = GameState.getInstance();
            Text command = (Text) reward.rewardList.get(0);
            // The entry is removed before it is parsed, so if Integer.parseInt throws
            // NumberFormatException on non-numeric text, that entry is lost and not retried.
            reward.rewardList.removeAt(0);
            // each queued command has the form "type:value"
            ObjectList parts = command.split(':');
            // Reward.getRewardType maps the text before the colon to one of the case numbers
            // below; the text after the colon stays as Text.
            int value = Reward.getRewardType((Text) parts.get(0));
            Text text = (Text) parts.get(1);
            // Unknown types show no message, so they are skipped and the next entry runs at once.
            switch (value)
            {
            case 0: 
                {
                    // In the plain credit cases, the same value text is parsed for the credit and
                    // placed in the message, so a value of "150" credits 150 and shows "150".
                    instance.addGold(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22083).replace(instance.placeholder0, text);
                    new MatchScreen().attack(message, 1, localCloseCallback);
                    break;
                }
            case 1: 
                {
                    instance.addCoins(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22068).replace(instance.placeholder0, text);
                    new MatchScreen().build(message, 1, localCloseCallback);
                    break;
                }
            case 2: 
                {
                    instance.addReputation(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22077).replace(instance.placeholder0, text);
                    new MatchScreen().retreat(message, 1, localCloseCallback);
                    break;
                }
            case 3: 
                {
                    instance.addGoods(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22010).replace(instance.placeholder0, text);
                    new MatchScreen().harvest(message, 1, localCloseCallback);
                    break;
                }
            case 4: 
                {
                    instance.addYueLi(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22003).replace(instance.placeholder0, text);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 5: 
                {
                    instance.addMana(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22069).replace(instance.placeholder0, text);
                    new MatchScreen().useItem(message, localCloseCallback);
                    break;
                }
            case 6: 
                {
                    instance.addSoul(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22134).replace(instance.placeholder0, text);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 7: 
                {
                    instance.addTicket(Integer.parseInt(text.value));
                    Text message = NameResolver.nameOf(22025).replace(instance.placeholder0, text);
                    new MatchScreen().repair(message, 1, localCloseCallback);
                    break;
                }
            case 8: 
                {
                    int parseInt = Integer.parseInt(text.value);
                    Text label = NameResolver.nameOf(22060);
                    // This case credits nothing; the value is an id, and the name-table entry for
                    // that id fills placeholder0.
                    Text name = instance.nameTable.nameOf(parseInt);
                    Text message = label.replace(instance.placeholder0, name);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 9: 
                {
                    Text label = NameResolver.nameOf(22078);
                    // The value has the form "id,amount": for "5,3" the name of id 5 fills
                    // placeholder1 and 3 fills placeholder0, and because the amount is parsed and
                    // reprinted, "03" shows as 3.
                    ObjectList values = text.split(',');
                    int parseInt = Integer.parseInt(((Text) values.get(0)).value);
                    Text name = instance.nameTable.nameOf(parseInt);
                    Text withName = label.replace(instance.placeholder1, name);
                    Text amount = Text.valueOf(Integer.parseInt(((Text) values.get(1)).value));
                    Text message = withName.replace(instance.placeholder0, amount);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 10: 
                {
                    // The value text is shown as it is, and no state changes.
                    Text message = NameResolver.nameOf(22057).replace(instance.placeholder0, text);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 11: 
                {
                    Text label = NameResolver.nameOf(22144);
                    int parseInt = Integer.parseInt(text.value);
                    Text name = instance.nameTable.nameOf(parseInt);
                    Text message = label.replace(instance.placeholder0, name);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 12: 
                {
                    Text label = NameResolver.nameOf(22060);
                    ObjectList values = text.split(',');
                    int parseInt = Integer.parseInt(((Text) values.get(0)).value);
                    Text name = instance.nameTable.nameOf(parseInt);
                    // Here the second comma part is appended verbatim after the message instead of
                    // going into a placeholder.
                    Text message = label.replace(instance.placeholder0, name).append((Text) values.get(1));
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 13: 
                {
                    Text label = NameResolver.nameOf(22060);
                    Text suffix = NameResolver.nameOf(22049);
                    // Placeholder0 takes string 22049, then a space and the name of the first
                    // comma part follow; any later parts are ignored.
                    Text prefix = label.replace(instance.placeholder0, suffix).append(" ");
                    int parseInt = Integer.parseInt(((Text) text.split(',').get(0)).value);
                    Text message = prefix.append(instance.nameTable.nameOf(parseInt));
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    break;
                }
            case 14: 
                {
                    int parseInt = Integer.parseInt(text.value);
                    Text label = NameResolver.nameOf(22060);
                    Text unit = NameResolver.nameOf(22147);
                    // The number is appended to the message, and orangeValue grows only after the
                    // message is shown; orangeValue 10 with a value of 5 becomes 15.
                    Text message = label.replace(instance.placeholder0, unit).append(parseInt);
                    new MatchScreen().castSpell(message, 6, 1, localCloseCallback);
                    PlayerInfo playerInfo = instance.player;
                    playerInfo.orangeValue = parseInt + playerInfo.orangeValue;
                    break;
                }
            default: 
                runCommand();
                break;
            }
        }
        else if (callback != null)
        {
            // The callback receives the Reward itself, whose list is now empty.
            callback.onComplete(queue);
        }
    }
}
