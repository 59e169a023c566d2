/*
 * Handles the end of a drag that starts on a village map cell, and the request to open a gem
 * delivery scene, choosing the branch by the mode given to setup. In mode 0 the drop point is
 * tested first against the panel card grid. There the map gem is equipped into an empty slot or
 * exchanged with the slot's card. Otherwise the drop is tested against the map, where two cells
 * swap places. Equip and exchange call gemActions, then update ownerId, index, bag slots, overflow
 * and the panel item source before both views rebuild. In mode 1 a VillageScene is built around
 * the given Gem and faded in.
 */
package game.town.view;

import app.anim.FadeAction;
import app.dialog.ClickEvent;
import app.dialog.ScrollList;
import engine.Actor;
import app.layout2.LayoutElement;
import app.layout2.TextLayer;
import app.mathutil.Rect;
import game.gem.Gem;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PetTradeHandler extends Listener {
  public int mode;
  public VillagePet context;

  public PetTradeHandler() {
    // setup must replace this NONE context before onComplete runs, since both modes read
    // context.container.
    context = (VillagePet) NONE;
  }

  public final void setup(int newMode, VillagePet newContext) {
    mode = newMode;
    context = newContext;
  }

  @Override
  public final void onComplete(Actor actor) {
    switch (mode) {
      case 0: {
        ClickEvent click = (ClickEvent) actor;
        TownScene scene = (TownScene) context.container;
        
        PlotSprite plotSprite = (PlotSprite) click.target;
        BuildingSlot finalSlot = (BuildingSlot) scene.panelLayer.cardGrid.itemAt(click.x, click.y);
        if (finalSlot != null) {
          // A full slot, or a conflict between the map gem and the slot's card, ends the drop with
          // no request and no change.
          if (finalSlot.isFull() || scene.hasConflict(plotSprite.plot, finalSlot.card)) {
            // NO_EQUIP
          } else if (finalSlot.card == null) {
            // EQUIP_EMPTY_SLOT
            scene.host.session.gemActions.equipGemToRig(plotSprite.plot.equippedGemId, scene.model.petId, finalSlot.index);
            // The gem now belongs to the current pet at the chosen slot. Its cell's bag slot
            // becomes empty and the gem joins overflow, the reverse of the unequip step in
            // PetExchangeHandler.
            plotSprite.plot.ownerId = scene.model.petId;
            plotSprite.plot.index = finalSlot.index;
            
            scene.host.gems.bag.slots.set(plotSprite.index, (Object) null);
            scene.host.gems.bag.overflow.add(plotSprite.plot);
            scene.panelLayer.cardGrid.itemSource.set(finalSlot.index, plotSprite.plot);
            
            scene.panelLayer.cardGrid.rebuildItems();
            scene.buildingLayer.village.syncCells();
          } else {
            // EXCHANGE
            scene.host.session.gemActions.exchangeGems(plotSprite.plot.equippedGemId, finalSlot.card.equippedGemId);
            
            // The map gem moves into the pet slot. The slot's card, with ownerId and index reset
            // to 0, takes the freed bag slot at the same cell index, and overflow swaps the two
            // gems.
            plotSprite.plot.ownerId = scene.model.petId;
            plotSprite.plot.index = finalSlot.index;
            
            finalSlot.card.ownerId = 0;
            finalSlot.card.index = 0;
            
            scene.host.gems.bag.slots.set(plotSprite.index, finalSlot.card);
            scene.host.gems.bag.overflow.remove(finalSlot.card);
            scene.host.gems.bag.overflow.add(plotSprite.plot);
            scene.panelLayer.cardGrid.itemSource.set(finalSlot.index, plotSprite.plot);
            
            // The panel and the map both rebuild from the new lists; otherwise either view would
            // keep its old contents.
            scene.panelLayer.cardGrid.rebuildItems();
            scene.buildingLayer.village.syncCells();
          }
        } else {
          PlotSprite secondMapPlotSprite = (PlotSprite) scene.buildingLayer.village.getCellAt(click.x, click.y);
          // Map-to-map drops only reorder the adapter and send no request. Dropping on the origin
          // cell does nothing.
          if (secondMapPlotSprite != null && plotSprite != secondMapPlotSprite) {
            scene.buildingLayer.village.adapter.swap(plotSprite.index, secondMapPlotSprite.index);
            scene.buildingLayer.village.syncCells();
          }
        }
        break;
      }
      case 1: {
        Gem gem = (Gem) actor;
        TownScene scene = (TownScene) context.container;
        if (gem != null) {
          CardDropHandler cancelButton = new CardDropHandler();
          // These buttons use modes 1 and 2, unlike the 0 and 3 used by PetExchangeHandler's
          // delivery scene.
          cancelButton.configure(1, scene);
          
          CardDropHandler skipButton = new CardDropHandler();
          skipButton.configure(2, scene);
          
          VillageScene deliveryScene = new VillageScene();
          deliveryScene.gem = gem;
          deliveryScene.cancelButton = cancelButton;
          deliveryScene.skipButton = skipButton;
          deliveryScene.confirmButton = null;
          deliveryScene.animator.loadScreen(33, -1);
          deliveryScene.node = deliveryScene.animator.createView(33);
          deliveryScene.node.resourceId = 30;
          deliveryScene.node.width2 = (short) deliveryScene.screenX;
          deliveryScene.node.height2 = (short) deliveryScene.screenY;
          deliveryScene.refreshTimeline();
          
          Rect itemRect = deliveryScene.node.computeRect(41);
          LayoutElement timeline_lp = deliveryScene.node.findById(6);
          deliveryScene.targetRect = deliveryScene.node.computeRect(6);
          int numItems = deliveryScene.timeline.size();
          // This uses the same sizing rule with elements 6 and 41: the target height plus one item
          // height for each entry past the first, centred on the node.
          int totalH_HACK = deliveryScene.targetRect.height + (numItems - 1) * itemRect.height;
          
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
          
          Rect boxRect = deliveryScene.node.computeRect(41);
          Widget.setBounds(itemList, boxRect.x, boxRect.y, boxRect.width, boxRect.height);
          
          deliveryScene.sourceRect = deliveryScene.node.computeRect(48);
          // Element 6 is read again after applyLayout, so targetRect holds its rect as computed at
          // this point.
          deliveryScene.targetRect = deliveryScene.node.computeRect(6);
          
          Rect counter_p = deliveryScene.node.computeRect(43);
          // The counter card here is a PlotSprite showing the gem, placed at element 43's rect.
          PlotSprite slotCard = new PlotSprite();
          slotCard.initNode();
          slotCard.setItem(gem);
          Group.addChild(deliveryScene, slotCard, null);
          Widget.setBounds(slotCard, counter_p.x, counter_p.y, counter_p.width, counter_p.height);
          
          deliveryScene.gemCountLabel = (TextLayer) deliveryScene.node.findById(51);
          deliveryScene.gemCountLabel.size = -1;
          
          deliveryScene.timeLabel = (TextLayer) deliveryScene.node.findById(49);
          deliveryScene.timeLabel.size = -1;
          
          deliveryScene.flyAnimation = deliveryScene.node.findById(48);
          
          // available GEMS
          deliveryScene.displayedGems = deliveryScene.host.gems.bag.count;
          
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
