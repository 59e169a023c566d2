/*
 * Fight-result screen built on PlayerInfoScreen, with kind set to 2. loadPlayerInfo reads both
 * players and the outcome from the server JSON and fills the name, level, avatar, economy and info
 * fields. onTransition then uses info.isOwn to build a FightLayer that shows either the win
 * layout, with a fightId title, or the loss layout with its effect. Because info is only assigned
 * in loadPlayerInfo, that method has to run before onTransition.
 */
package m.cc.fight;

import app.anim.FadeAction;
import app.config.GameState;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.NestedEffectLayer;
import app.treasure.TreasureNames;
import app.arena.rank.GridPosition;
import app.battle2.MatchInfo;
import app.pet.team.PropKeys;
import app.match.screen.PlayerInfoScreen;
import app.ui.Listener;
import app.ui.Widget;

public final class FightScreen extends PlayerInfoScreen
{
    /**
     * Number put into the win title in onTransition.
     */
    public int fightId;

    public int score;

    public int turn;

    public ObjectList opponent = null;

    public FightScreen()
    {
        kind = 2;
    }

    @Override
    public void onTransition(Listener followScene, Listener previousScene)
    {
        FightLayer scene = new FightLayer();

        scene.followScene = followScene;
        scene.previousScene = previousScene;
        scene.transition = this;

        scene.renderer.loadScreen(106, -1);

        scene.stage = scene.renderer.createView(106);
        // Resource 46 is the win layout, which FightLayer plays until it signals the end. Resource
        // 45 is the loss layout, and its element 80 receives the effect pak named below.
        if (info.isOwn)
            scene.stage.resourceId = 46;
        else
        {
            scene.stage.resourceId = 45;
            NestedEffectLayer effects = (NestedEffectLayer) scene.stage.findById(
                    80);
            Text text = new Text("tmfightfaild");
            effects.effect = scene.game.pakCache.getPakByName(text, null);
        }

        scene.stage.setBounds(0, 0, scene.screenX, scene.screenY);

        if (info.isOwn)
        {
            Text name = Text.valueOf(fightId);
            // The fightId text replaces placeholder0 in the name template, so for fightId 7 the
            // text "7" goes in its place. The result becomes the name of element 58.
            Text title = TreasureNames.getNameById(536184).replace(scene.game.placeholder0,
                    name);
            ((AnimatedLayer) scene.stage.findById(58)).name = title;
        }

        FadeAction fadeIn = new FadeAction();
        FadeAction.start(fadeIn, scene, false, 6, 0, 255);
        // Starts the fade-in interaction over the stage's full width2 by height2 area.
        Widget.beginInteraction(scene, fadeIn, 0, 0, scene.stage.width2,
                scene.stage.height2);
    }

    @Override
    public void loadPlayerInfo(JsonObject json)
    {
        final GameState gameState = GameState.getInstance();
        final Text key = new Text();

        key.value = "Init";
        JsonObject init = json.getObject(key);

        key.value = "A";
        JsonObject infoA = init.getObject(key);

        key.value = "B";
        JsonObject infoB = init.getObject(key);

        key.value = "uId";
        int userA = infoA.getInt(key);
        // The same "uLv" key gives both players' levels.
        key.value = "uLv";
        int levelA = infoA.getInt(key);
        int levelB = infoB.getInt(key);

        key.value = "uName";
        Text nameA = infoA.getText(key);
        Text nameB = infoB.getText(key);

        key.value = "uAvatar";
        Text avatarA = infoA.getText(key);
        // A null or empty avatar is replaced by the "noavatar" text.
        if (GameState.isNullOrEmpty(avatarA))
            avatarA = new Text("noavatar");
        Text avatarB = infoB.getText(key);
        if (GameState.isNullOrEmpty(avatarB))
            avatarB = new Text("noavatar");

        JsonObject result = json.getObject(PropKeys.result());
        boolean selfLeft = result.getBoolean(PropKeys.win());
        // The result is stored from player A's side; flip it when we are B.
        if (userA != gameState.player.userId)
            selfLeft = !selfLeft;

        // Money goes into x and reputation into y. A missing key leaves the new GridPosition's
        // value as it is.
        economy = new GridPosition();
        key.value = "money";
        if (result.has(key))
            economy.x = result.getInt(key);

        key.value = "reputation";
        if (result.has(key))
            economy.y = result.getInt(key);

        // Player A fills name, level and avatar, and player B fills caption, count and subtitle.
        // For example, if win is true but userA is not the current player, isOwn becomes false and
        // onTransition shows the loss layout.
        name = nameA;
        level = levelA;

        this.caption = nameB;
        this.count = levelB;
        this.subtitle = avatarB;
        this.avatar = avatarA;
        this.info = new MatchInfo();
        info.data = json;
        info.isOwn = selfLeft;
        isLeader = true;
    }
}
