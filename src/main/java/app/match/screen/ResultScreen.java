/*
 * Result screen after a fight: loadPlayerInfo reads player A and the money, reputation, YueLi and
 * exp gains from the match JSON, and onTransition shows them in a ReplayView. When info.isOwn is
 * true, the view gets lit stars, a text line of gains and bonus percentages, and a ScrollList of
 * RewardCell items. Otherwise layer 6 shows the random reward title from BattleScreenBase. Both
 * paths end by fading the view in, and loadPlayerInfo must run before onTransition so that
 * info.isOwn is set.
 */
package app.match.screen;

import app.anim.FadeAction;
import app.arena.rank.GridPosition;
import app.battle2.MatchInfo;
import app.battle3.ResultData;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.ScrollList;
import app.json.JsonObject;
import app.layout2.AnimatedLayer;
import app.layout2.NestedEffectLayer;
import app.layout2.SpriteElement;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.team.PropKeys;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class ResultScreen extends BattleScreenBase {
   public ResultData stats;
   /**
    * Count of stars earned: star i is lit when stars is above i, and a count above 2 adds the
    * light effect.
    */
   public int stars= 0;
   public ObjectList medal;
   public GridPosition economy;
   public int rank;
   public int stageId;
   // the plot played before and after a won fight
   public int plotId;

   public ResultScreen() {
      this.medal= null;
      this.kind= 1;
      this.stats= new ResultData();
   }

   @Override
   public final void onTransition(Listener failTarget, Listener successTarget) {
      ReplayView view= new ReplayView();
      view.onLose = failTarget;
      view.onWin = successTarget;
      view.screen = this;
      view.timer.loadScreen(54, -1);
      view.view = view.timer.createView(54);
      if (this.info.isOwn) {
         view.view.resourceId = 0;
         // Only 3 or more stars load the light pak into effect layer 7 and make it visible.
         if (this.stars > 2) {
            NestedEffectLayer effect = (NestedEffectLayer) view.view.findById(7);
            effect.visible = true;
            Text effectName = new Text("light");
            effect.effect = view.host.pakCache.getPakByName(effectName, null);
         }
      } else {
         view.view.resourceId = 1;
      }

      view.view.setBounds(0, 0, view.screenX, view.screenY);
      if (this.info.isOwn) {
         AnimatedLayer name = (AnimatedLayer) view.view.findById(4);
         ResultData data = this.stats;
         Text extraLabel = NameResolver.nameOf(22063);
         Text expLabel = NameResolver.nameOf(22122);
         Text moneyLabel = NameResolver.nameOf(22044);
         NameResolver.nameOf(22100);
         Text line = new Text();
         // With exp 50 and money 30, the line reads: exp label +50, two spaces, money label +30.
         // Each bonus part that is present is appended after that.
         line = line.append(expLabel).append(" +").append(data.exp).append("  ").append(moneyLabel).append(" +")
               .append(data.money);
         if (data.extraBonus > 0) {
            line = line.append("`   ").append(extraLabel).append(" +").append(data.extraBonus);
         }

         if (data.bonusPercent <= 0) {
            int percent = data.extraPercent;
         }

         if (data.bonusPercent > 0) {
            line = line.append(NameResolver.nameOf(22130)).append(data.bonusPercent).append("%");
         }

         name.name = data.extraPercent > 0
               ? line.append(NameResolver.nameOf(22131)).append(data.extraPercent).append("%")
               : line;

         // Layout elements 1 to 3 are the stars; with stars at 2, the first two get tint -1 and
         // the third gets -8947849.
         for (int i = 0; i < 3; ++i) {
            SpriteElement star = (SpriteElement) view.view.findById(i + 1);
            star.visible = true;
            if (this.stars > i) {
               star.tint = -1;
            } else {
               star.tint = -8947849;
            }
         }

         // A positive YueLi gain comes first, as amount 800, which RewardCell names with text
         // 22100.
         ObjectList entries = new ObjectList();
         if (data.yueLi > 0) {
            RewardEntry entry = new RewardEntry();
            entry.amount = 800;
            entry.count = data.yueLi;
            entries.add(entry);
         }

         int rewardCount = data.bonuses.map.size();
         ObjectList rewardKeys = data.bonuses.keys();

         // Always adds three bonus slots. Map entries fill them in the order keys() returns, and
         // the remaining slots become isEmpty cells, so entries holds three or four items and
         // further bonuses are not listed. Keys and values must parse as ints, or Integer.parseInt
         // throws NumberFormatException.
         for (int i = 0; i < 3; ++i) {
            RewardEntry entry = new RewardEntry();
            if (i < rewardCount) {
               Text amount = (Text) rewardKeys.get(i);
               Text count = (Text) data.bonuses.get(amount);
               entry.amount = Integer.parseInt(amount.value);
               entry.count = Integer.parseInt(count.value);
            } else {
               entry.isEmpty = true;
            }

            entries.add(entry);
         }

         // The prototype cell gets its own UiCache and layout, and its newCell copies that layout
         // for each further cell.
         RewardCell proto = new RewardCell();
         proto.timer = proto.host.createUiCache();
         proto.timer.loadScreen(54, -1);
         proto.setView(proto.timer.createView(54));
         ScrollList list = new ScrollList();
         ScrollList.init(list, true, entries, proto, null);
         list.scrollPos= 0;
         list.spacing= 12;
         list.resizeToContent();
         Group.addChild(view, list, null);
         // The list takes the height of rect 5 and is centred in it, so top equals the rect's y;
         // with rect x 100 and width 400, a list 300 wide gets left 150.
         Rect animRect = view.view.computeRect(5);
         list.screenY= animRect.height;
         list.left= animRect.x + (animRect.width - list.screenX) / 2;
         list.top= animRect.y + (animRect.height - list.screenY) / 2;
      } else {
         AnimatedLayer rewards = (AnimatedLayer) view.view.findById(6);
         rewards.name = buildRewardTitle();
      }

      FadeAction action= new FadeAction();
      FadeAction.start(action, view, false, 6, 0, 255);
      Widget.beginInteraction(view, action, 0, 0, view.screenX, view.screenY);
   }

   /**
    * Only player A is read; money, reputation, YueLi and exp are copied into stats only when
    * present, and otherwise stats keeps its earlier values.
    */
   public final void loadPlayerInfo(JsonObject json) {
      GameState inst = GameState.getInstance();

      Text key = new Text();
      key.value = "Init";
      JsonObject ret = json.getObject(key);

      key.value = "A";
      JsonObject retA = ret.getObject(key);

      key.value = "uId";
      int idA = retA.getInt(key);

      key.value = "uLv";
      this.level = retA.getInt(key);

      key.value = "uName";
      this.name = retA.getText(key);

      key.value = "uAvatar";
      this.avatar = retA.getText(key);
      if (GameState.isNullOrEmpty(this.avatar)) {
         this.avatar = new Text("noavatar");
      }

      JsonObject result = json.getObject(PropKeys.result());
      boolean win = result.getBoolean(PropKeys.win());
      // isWin flips win when A is not the local user, as in PlayerInfoScreen.
      boolean isWin = idA == inst.player.userId ? win : !win;

      key = new Text();
      key.value = "money";
      if (result.has(key)) {
         this.stats.money = result.getInt(key);
      }

      key.value = "reputation";
      if (result.has(key)) {
         this.stats.reputation = result.getInt(key);
      }

      key.value = "YueLi";
      if (result.has(key)) {
         this.stats.yueLi = result.getInt(key);
      }

      key.value = "exp";
      if (result.has(key)) {
         this.stats.exp = result.getInt(key);
      }

      this.info = new MatchInfo();
      this.info.data = json;
      this.info.isOwn = isWin;
   }
}
