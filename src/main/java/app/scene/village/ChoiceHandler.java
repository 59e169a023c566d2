/*
 * Handles taps in the furnace door menu in two steps chosen by action. With action 0 it checks the
 * tapped area against the door limit and player attribute 9, then shows a message or a confirm
 * dialog. With action 1 it enters the area selected in the scene's list. The confirm dialog gets a
 * second ChoiceHandler set to action 1 through setTarget, so the first tap never changes floor
 * data.
 */
package app.scene.village;

import app.dialog.GameDialog;
import app.dialog.MatchScreen;
import app.manor.net.ManorRequests;
import app.mathutil.Text;
import engine.Actor;
import app.ui.Listener;
import game.dungeon.stage.MapArea;
import game.floor.data.TextLookup;
import game.scene.factory.SceneFactory;

public final class ChoiceHandler extends Listener {
   public int action;
   public MenuScene scene;

   public ChoiceHandler() {
      // Binds to whatever currentOwner is at construction time, so the handler must be created
      // while a MenuScene is current; setTarget can replace it.
      MenuScene owner = (MenuScene)currentOwner;
      this.scene = owner;
   }

   public final void setTarget(MenuScene target, int action) {
      this.scene = target;
      this.action = action;
   }

   @Override
   public final void onComplete(Actor item) {
      switch(this.action) {
      case 0:
         MapArea area = (MapArea)item;
         int areaId = Integer.parseInt(area.areaId.value);
         Text areaName = this.scene.host.nameTable.nameOf(areaId);
         // Areas past doorIdMax are not reached yet, and the message names the previous area and
         // this one: doorIdMax 401 with area 402 tapped names areas 401 and 402.
         if(areaId > this.scene.host.floorData.doorIdMax) {
            areaId += -1;
            Text previousName = this.scene.host.nameTable.nameOf(areaId);
            Text message = TextLookup.textById(187397).replace(this.scene.host.placeholder1, previousName);
            message = message.replace(this.scene.host.placeholder2, areaName);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            return;
         } else if(this.scene.host.player.attributes.get(9) >= area.level) {
            ChoiceHandler confirm = new ChoiceHandler();
            confirm.setTarget(this.scene, 1);
            Text title = TextLookup.textById(187399).replace(this.scene.host.placeholder1, areaName);
            Text message = TextLookup.textById(187395).replace(this.scene.host.placeholder1, areaName);
            (new GameDialog()).showWithListeners(title, message, 6, confirm, null);
            return;
         } else {
            Text template = TextLookup.textById(187401);
            Text levelText = Text.valueOf(area.level);
            Text message = template.replace(this.scene.host.placeholder1, levelText);
            message = message.replace(this.scene.host.placeholder2, areaName);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            return;
         }
      case 1:
         // When the manor data is stale, only a refresh is requested and the selection is not
         // applied in this call.
         if(this.scene.host.isManorStale()) {
            ManorRequests manor = this.scene.host.session.buildingModule;
            ManorRequests.refreshManor();
            return;
         } else {
            // The item passed in is ignored here; the area comes from the list's current
            // selection.
            MapArea selected = (MapArea)this.scene.dialog.adapter.get(this.scene.dialog.selectedIndex);
            this.scene.host.floorData.doorId = Integer.parseInt(selected.areaId.value);
            // Starts at the door's first floor, so door 403 gives floor 40301. This must be set
            // before enterVillage, which sends floorData.floorId.
            this.scene.host.floorData.floorId = this.scene.host.floorData.doorId * 100 + 1;
            SceneFactory factory = this.scene.host.session.mailboxModule;
            SceneFactory.enterVillage(null);
            this.scene.host.stats.record(this.scene.host.stats.furnaceEntries, 1);
            this.scene.openMenu();
            VillageScene.openVillage();
            return;
         }
      default:
      }
   }
}
