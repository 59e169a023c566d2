/*
 * Handles server replies for the bracket screen's requests. Code 10300 sets the bound MainScene's
 * index to 1, which switches it to bracket mode on its next runTasks. Code 10302 reads a fight
 * report: the Init object's A and B entries give each side's level, name and avatar. The result
 * object gives the win flag and optional money and reputation. These values fill a new
 * ResultScene, which is passed to BattleSimulator.dispatchEvent. Errors and all other codes are
 * ignored.
 */
package game.battle;

import app.config.GameState;
import app.json.JsonObject;
import app.mathutil.Text;
import app.arena.rank.GridPosition;
import app.game.battle.BattleSimulator;
import app.battle2.MatchInfo;
import app.pet.team.PropKeys;
import app.session.BaseHandler;
import app.session.Response;
import app.holder.OwnerHolder;

public final class UserInfoHandler extends BaseHandler
{

    public UserInfoHandler()
    {
        // Binds to the active screen as a MainScene; MainScene's join request then overwrites this
        // field with the scene itself.
        scene = (MainScene)BaseHandler.activeScreen;
    }

    @Override
    public final void onError(int i)
    {
    }

    @Override
    public final void onResponse(Response response)
    {
        switch(response.code)
        {
        case 10300: 
            scene.index = 1;
            break;

        case 10302: 
            OwnerHolder ownerholder = (OwnerHolder)response;
            // One key object is reused for successive lookups, with its value changed before each
            // one.
            Text text = new Text();
            text.value = "report";
            if(ownerholder.owner.has(text))
            {
                JsonObject jsonobject = ownerholder.owner.getObject(text);
                // Without a report object, nothing is shown.
                if(jsonobject != null)
                {
                    ResultScene resultscene = new ResultScene();
                    GameState.getInstance();
                    Text text1 = new Text();
                    text1.value = "Init";
                    JsonObject jsonobject1 = jsonobject.getObject(text1);
                    text1.value = "A";
                    JsonObject jsonobject2 = jsonobject1.getObject(text1);
                    text1.value = "B";
                    JsonObject jsonobject3 = jsonobject1.getObject(text1);
                    text1.value = "uId";
                    jsonobject2.getInt(text1);
                    text1.value = "uLv";
                    int j = jsonobject2.getInt(text1);
                    int k = jsonobject3.getInt(text1);
                    text1.value = "uName";
                    Text text2 = jsonobject2.getText(text1);
                    Text text3 = jsonobject3.getText(text1);
                    text1.value = "uAvatar";
                    Text text4 = jsonobject2.getText(text1);
                    // A null or empty avatar on either side becomes the literal noavatar.
                    if(GameState.isNullOrEmpty(text4))
                        text4 = new Text("noavatar");
                    Text text5 = jsonobject3.getText(text1);
                    if(GameState.isNullOrEmpty(text5))
                        text5 = new Text("noavatar");
                    JsonObject jsonobject4 = jsonobject.getObject(PropKeys.result());
                    boolean flag = jsonobject4.getBoolean(PropKeys.win());
                    resultscene.reward = new GridPosition();
                    Text text6 = new Text();
                    text6.value = "money";
                    if(jsonobject4.has(text6))
                        resultscene.reward.x = jsonobject4.getInt(text6);
                    text6.value = "reputation";
                    if(jsonobject4.has(text6))
                        resultscene.reward.y = jsonobject4.getInt(text6);
                    // Side A fills name, level and avatar, and side B fills caption, count and
                    // subtitle. ResultScene orders the two names by info.isOwn.
                    resultscene.name = text2;
                    resultscene.level = j;
                    resultscene.caption = text3;
                    resultscene.count = k;
                    resultscene.info = new MatchInfo();
                    resultscene.info.data = jsonobject;
                    resultscene.info.isOwn = flag;
                    resultscene.avatar = text4;
                    resultscene.subtitle = text5;
                    resultscene.loaded = true;
                    BattleSimulator.dispatchEvent(resultscene, null, true);
                }
            }
            break;
        }
    }

    public MainScene scene;
}
