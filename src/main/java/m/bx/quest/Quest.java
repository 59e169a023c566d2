/*
 * Holds one quest's definition and progress. load fills the ids and texts from a JSON record and
 * splits the semicolon-separated condition and reward strings into parsed entries.
 * allConditionsMet checks every parsed condition. save can pack each condition's target object
 * into an encrypted payload, which it sends to the mission network under mId. After that it asks
 * the guide to check pending steps once all conditions hold. The started and finished flags are
 * read by QuestComparator and the scenes.
 */
package m.bx.quest;

import app.config.GameState;
import engine.Actor;
import app.texture.Encryptor;
import app.json.JsonObject;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.condition.ConditionParser;
import app.condition.QuestAction;

public final class Quest extends Actor
{
    public int mId;
    public int index;
    public Text name;
    public Text desc;
    public int rewardId;
    public ObjectList conditions = null;   // ConditionParser entries
    public ObjectList rewards = null;      // QuestAction entries
    public boolean started;
    public boolean finished;
    // Set when a goal changed and the progress has not been sent yet (QuestManager.saveUpdated).
    public boolean updated;

    public Quest()
    {
        conditions = new ObjectList();
        rewards = new ObjectList();
    }

    public final void load(JsonObject json)
    {
        mId     = json.getInt(new Text("mId"));
        index   = json.getInt(new Text("index"));
        name    = json.getText(new Text("name"));
        desc    = json.getText(new Text("desc"));
        // rewardId is read from the "point" key, not from a key named after the field.
        rewardId = json.getInt(new Text("point"));
        Text conditionStr = json.getText(new Text("condition"));
        // An empty condition string leaves conditions empty, so allConditionsMet returns true for
        // such a quest.
        if (conditionStr.length() > 0)
        {
            ObjectList conditionList = conditionStr.split(';');  // split by semicolon
            int count = conditionList.size();
            for (int i = 0; i < count; i++)
            {
                // List order is kept on purpose: an entry's position becomes the i in the "c_i"
                // key that save writes.
                ConditionParser parser = ConditionParser.parse((Text)conditionList.get(i));
                this.conditions.add(parser);
            }
        }
        Text rewardStr = json.getText(new Text("reward"));
        if (rewardStr.length() > 0)
        {
            ObjectList rewardList = rewardStr.split(';');
            int count = rewardList.size();
            for (int i = 0; i < count; i++)
            {
                QuestAction reward = QuestAction.parse((Text)rewardList.get(i));
                // Null results from QuestAction.parse are skipped, so rewards can hold fewer
                // entries than the string has segments.
                if (reward != null)
                {
                    this.rewards.add(reward);
                }
            }
        }
    }

    /**
     * Stops at the first unmet condition and returns false; with an empty list the loop never runs
     * and the result is true.
     */
    public final boolean allConditionsMet()
    {
        int count = conditions.size();
        for (int i = 0; i < count; i++)
        {
            ConditionParser cond = (ConditionParser)conditions.get(i);
            if (!cond.isMet())
                return false;
        }
        return true;
    }

    public final void save(boolean hasDirtyFiles)
    {
        GameState game = GameState.getInstance();

        if (hasDirtyFiles)
        {
            JsonObject serverData = new JsonObject();
            JsonObject fileObj = new JsonObject();
            boolean hasFiles = false;
            int count = conditions.size();
            for (int i = 0; i < count; i++)
            {
                ConditionParser cond = (ConditionParser)conditions.get(i);
                JsonObject container = cond.getTarget();
                if (container != null)
                {
                    hasFiles = true;
                    // The key uses the condition's list position, so conditions without a target
                    // leave gaps. For example, targets on entries 0 and 2 give keys c_0 and c_2.
                    Text fileName = new Text("c_").append(i);
                    fileObj.put(fileName, container);
                }
            }
            // When no condition had a target, nothing is sent at all, even though hasDirtyFiles
            // was true.
            if (!hasFiles)
            {
                serverData = null;
            }
            else
            {
                // The JSON text of all targets is turned into bytes, encrypted, then encoded, and
                // the result is stored under mFile.
                serverData.put(new Text("mFile"), Encryptor.encode(Encryptor.encrypt(Text.toBytes(fileObj.toString()))));
            }
            if (serverData != null)
            {
                // The mission update takes parallel lists, here with one quest id and its one data
                // object.
                IntList keyIds = new IntList();
                keyIds.add(this.mId);
                ObjectList dataList = new ObjectList();
                dataList.add(serverData);
                game.session.missionNetwork.sendMissionUpdate(keyIds, dataList);
            }
        }

        // This runs whether or not anything was sent, so a save(false) call can still let the
        // guide advance.
        if (this.allConditionsMet())
        {
            game.guide.checkPending();
        }
    }
}
