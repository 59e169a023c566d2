/*
 * Handles the end of a drag that starts on a card slot in the panel, and the request to open a gem
 * delivery scene, choosing the branch by the mode given to setup. In mode 0 the ClickEvent's drop
 * point is tested against the village map grid and then against the panel card grid. Each outcome
 * calls gemActions or sends a session request, updates the card's ownerId and index, the bag lists
 * and the panel item source, and then has the map and grid rebuild. In mode 1 the actor is a Gem,
 * and a GemScene is built from layout elements, given two CardDropHandler buttons, and faded in.
 */
package game.town.view;

import app.anim.FadeAction;
import app.config.GameState;
import app.config.AppState;
import app.dialog.ClickEvent;
import app.dialog.ScrollList;
import engine.Actor;
import app.json.JsonObject;
import app.layout2.LayoutElement;
import app.layout2.TextLayer;
import app.mathutil.Rect;
import app.mathutil.Text;
import game.gem.Gem;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PetExchangeHandler extends Listener {
  /**
   * mode picks the onComplete branch: 0 ends a drag, 1 opens the delivery scene, and any other
   * value does nothing.
   */
  public int mode;
  public TownMapLayer context;

  public PetExchangeHandler() {
    // setup must replace this NONE context before onComplete runs, since both branches read
    // context.container.
    context = (TownMapLayer) NONE;
  }

  public final void setup(int newMode, TownMapLayer newContext) {
    mode = newMode;
    context = newContext;
  }

  @Override
  public final void onComplete(Actor actor) {
    switch (mode) {
      case 0: {
        ClickEvent click = (ClickEvent) actor;
        TownScene scene = (TownScene) context.container;
        
        BuildingSlot fromSlot = (BuildingSlot) click.target;
        // The map is tested first, so a drop over a map cell never reaches the panel branch.
        PlotSprite plotSprite = (PlotSprite) scene.buildingLayer.village.getCellAt(click.x, click.y);
        if (plotSprite != null) {
          if (plotSprite.plot == null) {
            // TAKE_BACK_FROM_MAP_EMPTY
            scene.host.session.gemActions.takeGem(fromSlot.card.equippedGemId);
            
            // After the server call, ownerId and index 0 mark the card as off this pet. It then
            // fills the bag slot at the cell's index, leaves overflow, and its panel entry becomes
            // null.
            fromSlot.card.ownerId = 0;
            fromSlot.card.index = 0;
            scene.host.gems.bag.slots.set(plotSprite.index, fromSlot.card);
            scene.host.gems.bag.overflow.remove(fromSlot.card);
            scene.panelLayer.cardGrid.itemSource.set(fromSlot.index, (Object) null);
            
            // The map and the panel redraw only from these lists, so both must rebuild after the
            // change.
            scene.buildingLayer.village.syncCells();
            scene.panelLayer.cardGrid.rebuildItems();
          } else {
            if (!scene.hasConflict(plotSprite.plot, fromSlot.card)) {
              // TAKE_BACK_FROM_MAP_EXCHANGE
              scene.host.session.gemActions.exchangeGems(plotSprite.plot.equippedGemId, fromSlot.card.equippedGemId);
              // The map gem takes the dragged card's pet and slot index, the card takes the map
              // cell, and overflow swaps one gem for the other.
              plotSprite.plot.ownerId = scene.model.petId;
              plotSprite.plot.index = fromSlot.index;
              fromSlot.card.ownerId = 0;
              fromSlot.card.index = 0;
              scene.host.gems.bag.slots.set(plotSprite.index, fromSlot.card);
              scene.host.gems.bag.overflow.remove(fromSlot.card);
              scene.host.gems.bag.overflow.add(plotSprite.plot);
              scene.panelLayer.cardGrid.itemSource.set(fromSlot.index, plotSprite.plot);
              
              scene.buildingLayer.village.syncCells();
              scene.panelLayer.cardGrid.rebuildItems();
            }
          }
        } else {
          BuildingSlot toSlot = (BuildingSlot) scene.panelLayer.cardGrid.itemAt(click.x, click.y);
          // Drops on the origin slot, on a full slot, or outside both grids do nothing.
          if (toSlot != null && fromSlot != toSlot && !toSlot.isFull()) {
            if (toSlot.card == null) {
              // TAKE_BACK_FROM_PANEL_TO_EMPTY
              scene.host.session.gemActions.equipGemToRig(fromSlot.card.equippedGemId, scene.model.petId, toSlot.index);
              
              // Only the moved card's index changes, and then swap exchanges the panel entries.
              // Moving from slot 2 to an empty slot 5 leaves the card at 5 and the empty entry at
              // 2.
              fromSlot.card.index = toSlot.index;
              scene.panelLayer.cardGrid.itemSource.swap(fromSlot.index, toSlot.index);
              
              scene.panelLayer.cardGrid.rebuildItems();
            } else {
              // TAKE_BACK_FROM_PANEL_EXCHANGE
              int fromGemId = fromSlot.card.equippedGemId;
              int toGemId = toSlot.card.equippedGemId;
              // Same-pet exchanges go out as a raw session request carrying both gem ids rather
              // than through gemActions. Afterwards each card takes the other's index and the
              // panel entries are swapped.
              GameState app = GameState.getInstance();
              Text module = new Text("villagecp");
              Text emptyText = new Text("");
              Text command = new Text("exchangeOnSamePet");
              JsonObject params = new JsonObject();
              Text key = new Text();
              key.value = "";
              params.put(key, fromGemId);
              key.value = "";
              params.put(key, toGemId);
              AppState session = AppState.getInstance();
              app.session.send(session.baseUrl, module, emptyText, command, 9209, params, true, true, true, null);
              
              fromSlot.card.index = toSlot.index;
              toSlot.card.index = fromSlot.index;
              scene.panelLayer.cardGrid.itemSource.swap(fromSlot.index, toSlot.index);
              
              scene.panelLayer.cardGrid.rebuildItems();
            }
          }
        }
        break;
      }
      case 1: {
        Gem gem = (Gem) actor;
        TownScene scene = (TownScene) context.container;
        if (gem != null) {
          CardDropHandler cancelButton = new CardDropHandler();
          cancelButton.configure(0, scene);
          
          CardDropHandler skipButton = new CardDropHandler();
          skipButton.configure(3, scene);
          
          GemScene deliveryScene = new GemScene();
          deliveryScene.gem = gem;
          deliveryScene.cancelButton = cancelButton;
          deliveryScene.skipButton = skipButton;
          deliveryScene.confirmButton = null;
          // Screen 33 is loaded before createView builds the node, and the node gets the full
          // screen size before refreshTimeline runs. timeline.size() is read after that.
          deliveryScene.animator.loadScreen(33, -1);
          deliveryScene.node = deliveryScene.animator.createView(33);
          deliveryScene.node.resourceId = 28;
          deliveryScene.node.width2 = (short) deliveryScene.screenX;
          deliveryScene.node.height2 = (short) deliveryScene.screenY;
          deliveryScene.refreshTimeline();
          
          Rect itemRect = deliveryScene.node.computeRect(46);
          LayoutElement timeline_lp = deliveryScene.node.findById(31);
          deliveryScene.targetRect = deliveryScene.node.computeRect(31);
          int numItems = deliveryScene.timeline.size();
          // The timeline height is the target element's height plus one item height for each entry
          // past the first. With height 80, item height 40 and 3 entries this gives 80 + 2*40 =
          // 160; with no entries it becomes 80 - 40 = 40.
          int totalH_HACK = deliveryScene.targetRect.height + (numItems - 1) * itemRect.height;
          
          // The box is centred on the node: with width 800 and target width 300, x = (800 - 300) /
          // 2 = 250.
          int x = (deliveryScene.node.width2 - deliveryScene.targetRect.width) / 2;
          int y = (deliveryScene.node.height2 - totalH_HACK) / 2;
          
          timeline_lp.applyLayout(deliveryScene.node.width2, deliveryScene.node.height2, x, y, deliveryScene.targetRect.width, totalH_HACK);
          
          ItemSprite itemSprite = new ItemSprite();
          itemSprite.initNode();
          ScrollList itemList = new ScrollList();
          ScrollList.init(itemList, false, deliveryScene.timeline, itemSprite, null);
          
          itemList.itemSize = itemRect.height;
          itemList.spacing = 0;
          itemList.scrollPos = 0;
          Group.addChild(deliveryScene, itemList, null);
          
          Rect boxRect = deliveryScene.node.computeRect(46);
          Widget.setBounds(itemList, boxRect.x, boxRect.y, boxRect.width, boxRect.height);
          
          // Element 31 is read again after applyLayout, so targetRect holds its rect as of this
          // point rather than the value used for sizing.
          deliveryScene.sourceRect = deliveryScene.node.computeRect(54);
          deliveryScene.targetRect = deliveryScene.node.computeRect(31);
          
          Rect counter_p = deliveryScene.node.computeRect(45);
          BuildingSlot slotCard = new BuildingSlot();
          slotCard.createScene();
          slotCard.setItem(gem);
          Group.addChild(deliveryScene, slotCard, null);
          Widget.setBounds(slotCard, counter_p.x, counter_p.y, counter_p.width, counter_p.height);
          
          deliveryScene.gemCountLabel = (TextLayer) deliveryScene.node.findById(57);
          deliveryScene.gemCountLabel.size = -1;
          
          deliveryScene.timeLabel = (TextLayer) deliveryScene.node.findById(55);
          deliveryScene.timeLabel.size = -1;
          
          deliveryScene.flyAnimation = deliveryScene.node.findById(54);
          
          // available GEMS
          deliveryScene.displayedGems = deliveryScene.host.gems.bag.count;
          
          // The scene fades with values 0 to 255, and the fade is passed to beginInteraction over
          // the full screen rectangle.
          FadeAction fade = new FadeAction();
          FadeAction.start(fade, deliveryScene, false, 6, 0, 255);
          Widget.beginInteraction(deliveryScene, fade, 0, 0, deliveryScene.screenX, deliveryScene.screenY);
        }
        break;
      }
      default:
        break;
    }
  }
}
