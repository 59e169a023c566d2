/*
 * Holds one battle report for display. loadData reads the report object into the inherited name,
 * level, caption, count, avatar and subtitle fields, the match info and the money and reputation
 * stats. onTransition opens a DialogScreen that names both sides and hands it the decline and
 * accept listeners.
 */
package game.screen;

import app.anim.FadeAction;
import app.arena.event.ArenaTexts;
import app.arena.rank.GridPosition;
import app.battle2.MatchInfo;
import app.config.GameState;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.match.screen.SimpleScreen;
import app.mathutil.Text;
import app.pet.team.PropKeys;
import app.ui.Listener;
import app.ui.Widget;

public final class ProfileScreen extends SimpleScreen {
   public int state;


   public GridPosition stats;

   public boolean loaded = false;

    public ProfileScreen() {
        this.state = 0;
    }

    @Override
    public final void onTransition(final Listener onDecline, final Listener onAccept) {
        DialogScreen dialog = new DialogScreen();
        dialog.onDecline = onDecline;
        dialog.onAccept = onAccept;
        dialog.profile = this;
        dialog.audio.loadScreen(54, -1);
        dialog.stage = dialog.audio.createView(54);
        dialog.stage.resourceId = 3;
        // Element 4's text gets side A's name in placeholder 0 when isOwn is true, or side B's
        // name otherwise; placeholder 1 gets the other name.
        dialog.stage.setBounds(0, 0, dialog.screenX, dialog.screenY);
        ((AnimatedLayer)dialog.stage.findById(4)).name = ArenaTexts.getText(354716).replace(dialog.game.placeholder0, this.info.isOwn?this.name:this.caption).replace(dialog.game.placeholder1, this.info.isOwn?this.caption:this.name);
        // The fade runs from 0 to 255, the opposite of DialogScreen.openDialog, and interaction
        // starts over the stage's full size.
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, dialog, false, 6, 0, 255);
        Widget.beginInteraction(dialog, fade, 0, 0, dialog.stage.width2, dialog.stage.height2);
    }

    public final void loadData(JsonObject data) {
        GameState.getInstance();
        // One Text key is reused for every lookup, so each read must happen before the key's value
        // changes. uLv, uName and uAvatar are each read from both sides under the same key.
        Text key = new Text();
        key.value = "Init";
        JsonObject init = data.getObject(key);
        key.value = "A";
        JsonObject sideA = init.getObject(key);
        key.value = "B";
        JsonObject sideB = init.getObject(key);
        key.value = "uId";
        sideA.getInt(key);
        key.value = "uLv";
        int levelA = sideA.getInt(key);
        int levelB = sideB.getInt(key);
        key.value = "uName";
        Text nameA = sideA.getText(key);
        Text nameB = sideB.getText(key);
        key.value = "uAvatar";
        Text avatarA = sideA.getText(key);
        // An empty or missing avatar falls back to the name noavatar, checked separately for each
        // side.
        if(GameState.isNullOrEmpty(avatarA)) {
           avatarA = new Text("noavatar");
        }

        Text avatarB = sideB.getText(key);
        if(GameState.isNullOrEmpty(avatarB)) {
           avatarB = new Text("noavatar");
        }

        JsonObject result = data.getObject(PropKeys.result());
        boolean win = result.getBoolean(PropKeys.win());
        // Stats keep their initial values unless present: money goes to x and reputation to y.
        this.stats = new GridPosition();
        Text statKey = new Text();
        statKey.value = "money";
        if(result.has(statKey)) {
           this.stats.x = result.getInt(statKey);
        }

        statKey.value = "reputation";
        if(result.has(statKey)) {
           this.stats.y = result.getInt(statKey);
        }

        // Side A fills name, level and avatar, and side B fills caption, count and subtitle. win
        // is stored as isOwn, which onTransition uses to order the names.
        this.name = nameA;
        this.level = levelA;
        this.caption = nameB;
        this.count = levelB;
        this.info = new MatchInfo();
        this.info.data = data;
        this.info.isOwn = win;
        this.avatar = avatarA;
        this.subtitle = avatarB;
        // Set last, after every field has been filled.
        this.loaded = true;
    }
}
