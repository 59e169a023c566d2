/*
 * Match info screen for two players: loadPlayerInfo reads both sides from the match JSON, and
 * onTransition builds a BattleView that shows them. Player A fills name, level and avatar, and
 * player B fills caption, count and subtitle. The result block supplies the money and reputation
 * gains and the winner. loadPlayerInfo must run first, since onTransition reads info.isOwn,
 * isLeader and economy.
 */
package app.match.screen;

import app.anim.FadeAction;
import app.arena.rank.GridPosition;
import app.battle2.MatchInfo;
import app.config.GameState;
import app.config.NameResolver;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.mathutil.Text;
import app.pet.team.PropKeys;
import app.res.loader.ResourceLoader;
import app.ui.Listener;
import app.ui.Widget;

public class PlayerInfoScreen extends SimpleScreen {
   public GridPosition economy;
   public boolean isLeader;

   public PlayerInfoScreen() {
      this.kind= 0;
   }

   @Override
   public void onTransition(Listener failTarget, Listener successTarget) {
      BattleView view= new BattleView();
      view.onLose = failTarget;
      view.onWin = successTarget;
      view.screen = this;
      // The screen data for layout 54 is loaded before a view is created from it, and resourceId
      // 10 or 11 then picks the variant by info.isOwn.
      view.timer.loadScreen(54, -1);
      view.view = view.timer.createView(54);
      PlayerInfoScreen self = this;
      if (self.info.isOwn) {
         view.view.resourceId = 10;
      } else {
         view.view.resourceId = 11;
      }

    view.view.setBounds(0, 0, view.screenX, view.screenY);
    AnimatedLayer animLayer = (AnimatedLayer) view.view.findById(4);
    Text header = new Text("");
     Text title;
     if (self.isLeader) {
      GridPosition econ = self.economy;
      Text moneyLabel = NameResolver.nameOf(22044);
      Text reputationLabel = NameResolver.nameOf(22058);
       new Text();
       // With economy (120, 5) this reads: money label +120, two spaces, reputation label +5.
       Text statsLine = moneyLabel.append(" +").append(econ.x).append("  ").append(reputationLabel).append(" +").append(econ.y);
       title = header.append(statsLine);
    } else if (self.info.isOwn) {
       title = ResourceLoader.loadSprite(150362);
    } else {
       title = ResourceLoader.loadSprite(150363);
    }

    animLayer.name = title;
    FadeAction fade = new FadeAction();
    FadeAction.start(fade, view, false, 6, 0, 255);
    // The fade runs alpha from 0 up to 255 over the full view bounds set above.
    Widget.beginInteraction(view, fade, 0, 0, view.view.width2,
    view.view.height2);
   }

   public void loadPlayerInfo(JsonObject json) {
      GameState inst = GameState.getInstance();

      // One key Text is reused and its value changed before each read, so every get must come
      // before the next assignment; levelB and nameB reuse the keys set for A.
      Text key = new Text();
      key.value = "Init";
      JsonObject ret = json.getObject(key);

      key.value = "A";
      JsonObject retA = ret.getObject(key);

      key.value = "B";
      JsonObject retB = ret.getObject(key);

      key.value = "uId";
      int idA = retA.getInt(key);

      key.value = "uLv";
      int levelA = retA.getInt(key);
      int levelB = retB.getInt(key);

      key.value = "uName";
      Text nameA = retA.getText(key);
      Text nameB = retB.getText(key);

      key.value = "uAvatar";
      Text avatarA = retA.getText(key);
      // A missing or empty avatar becomes noavatar.
      if(GameState.isNullOrEmpty(avatarA)) {
         avatarA= new Text("noavatar");
      }

      Text avatarB = retB.getText(key);
      if(GameState.isNullOrEmpty(avatarB)) {
         avatarB= new Text("noavatar");
      }

      JsonObject result = json.getObject(PropKeys.result());
      boolean win = result.getBoolean(PropKeys.win());
      // win is taken from A's side, so it flips when A is not the local user: if A is another
      // player and win is true, isOwn is false.
      boolean isWin = idA == inst.player.userId ? win : !win;

      GridPosition eco = new GridPosition();
      Text moneyKey = new Text();
      moneyKey.value = "money";
      // A missing money or reputation key leaves that coordinate of eco at the GridPosition
      // default.
      if (result.has(moneyKey)) {
         eco.x = result.getInt(moneyKey);
      }

      moneyKey.value = "reputation";
      if (result.has(moneyKey)) {
         eco.y = result.getInt(moneyKey);
      }

      this.economy = eco;
      this.name = nameA;
      this.level = levelA;
      this.caption = nameB;
      this.count = levelB;
      this.info = new MatchInfo();
      this.info.data = json;
      this.info.isOwn = isWin;
      this.avatar = avatarA;
      this.subtitle = avatarB;
      if (idA == inst.player.userId) {
         this.isLeader = true;
      } else {
         this.isLeader = false;
      }

    }
}
