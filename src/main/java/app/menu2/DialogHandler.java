/*
 * Routes results from dialog sub-screens back into a DialogScreen, choosing what to do by the mode
 * set with setOwner. Mode 1 stores a speaker. Mode 2 reacts to the owner's sub-list choice. Modes
 * 3 and 4 turn the result of a panel opened by mode 2 into the owner's event. Mode 2 may create a
 * second DialogHandler bound to the same owner in mode 3 or 4 and make it the sender of a new
 * ResultPanel or PrizeScreen, so that screen's result comes back through onComplete here.
 */
package app.menu2;

import app.dialog.ListView;
import app.dialog.ScrollList;
import app.grid.PriceEntry;
import app.layout2.TiledImageLayer;
import app.map.event.action.EventAction;
import engine.Actor;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.Group;
import app.ui.panel.ResultPanel;
import app.ui.panel.ResultPanelState;
import app.ui.panel.SlotEntry;
import app.ui.prize.PrizeHandler;
import app.ui.prize.PrizeScreen;
import app.ui.prize.PrizeState;

public final class DialogHandler extends Listener {
   /**
    * Picks the branch in onComplete; the outer switch has no default, so values other than 1 to 4
    * do nothing.
    */
   public int mode;
   /**
    * onComplete works on whatever is stored here, which is the cast placeholder until setOwner
    * runs.
    */
   public DialogScreen owner = (DialogScreen)DialogHandler.placeholder;

   public final void setOwner(DialogScreen owner, int mode) {
      this.owner = owner;
      this.mode = mode;
   }

   @Override
   public final void onComplete(Actor result) {
      switch(this.mode) {
      case 1:
         this.owner.speaker = (Text)result;
         break;
      case 2:
         // Branches on the selected row of the owner's sub-list. Every inner case returns, so
         // control never falls into case 3.
         switch(this.owner.subView.selectedIndex) {
         case 0:
            Text defaultText = Text.valueOf(0);
            this.owner.event = EventAction.create(defaultText);
            return;
         case 1:
            DialogHandler slotCallback = new DialogHandler();
            slotCallback.setOwner(this.owner, 3);
            ResultPanel panel = new ResultPanel();
            panel.sender = slotCallback;
            // The layout is loaded and the view built before resourceId is set and hasPendingTasks
            // is called; the items layer and the list rectangle are then looked up by id in that
            // view.
            panel.layout.loadScreen(134, -1);
            panel.screenState = panel.layout.createView(134);
            panel.screenState.resourceId = 29;
            panel.screenState.hasPendingTasks();
            panel.items = (TiledImageLayer)panel.screenState.findById(18);
            Rect listRect = panel.screenState.computeRect(13);
            ObjectList slots = new ObjectList();
            // Wraps each PriceEntry from the host's event sink in a SlotEntry, keeping list order.
            // With no entries the list is empty, but the panel still opens.
            int count = panel.host.mapManager.eventSink.entries.views.size();

            for(int i = 0; i < count; i++) {
               PriceEntry entry = (PriceEntry)panel.host.mapManager.eventSink.entries.views.get(i);
               SlotEntry slot = new SlotEntry();
               slot.cell = entry;
               slots.add(slot);
            }

            // A separately laid-out ResultPanelState is handed to ScrollList.init as the row
            // template.
            ResultPanelState slotTemplate = new ResultPanelState();
            slotTemplate.layout = slotTemplate.host.createUiCache();
            slotTemplate.layout.loadScreen(134, -1);
            slotTemplate.bindLayout(slotTemplate.layout.createView(134));
            panel.listener = new ScrollList();
            ScrollList.init(panel.listener, false, slots, slotTemplate, null);
            panel.listener.scrollPos = 0;
            panel.listener.spacing = 1;
            Widget.setBounds(panel.listener, listRect.x, listRect.y, listRect.width, listRect.height);
            Group.addChild(panel, panel.listener, null);
            // Centers the panel: with screenX 480 and width2 200 the left edge is (480 - 200) / 2
            // = 140, and integer division drops any odd pixel.
            Widget.beginInteraction(panel, null, (panel.screenX - panel.screenState.width2) / 2, (panel.screenY - panel.screenState.height2) / 2, panel.screenState.width2, panel.screenState.height2);
            return;
         case 2:
            DialogHandler prizeCallback = new DialogHandler();
            prizeCallback.setOwner(this.owner, 4);
            PrizeScreen prizeScreen = new PrizeScreen();
            prizeScreen.sender = prizeCallback;
            prizeScreen.layout.loadScreen(134, -1);
            prizeScreen.screenState = prizeScreen.layout.createView(134);
            prizeScreen.screenState.resourceId = 34;
            prizeScreen.screenState.hasPendingTasks();
            Rect prizeRect = prizeScreen.screenState.computeRect(11);
            PrizeHandler selectHandler = new PrizeHandler();
            selectHandler.screen = prizeScreen;
            selectHandler.kind = 1;
            // The host's map-info list itself backs the prize list, and the PrizeHandler of kind 1
            // is passed to ListView.setup as its selection handler.
            ObjectList prizes = prizeScreen.host.mapManager.mapInfos.views;
            PrizeState prizeTemplate = new PrizeState();
            prizeTemplate.layout = prizeTemplate.host.createUiCache();
            prizeTemplate.layout.loadScreen(134, -1);
            prizeTemplate.bindLayout(prizeTemplate.layout.createView(134));
            prizeScreen.listener = new ListView();
            ListView.setup(prizeScreen.listener, false, prizes, prizeTemplate, selectHandler);
            ListView prizeList = prizeScreen.listener;
            prizeList.spacingX = 2;
            prizeScreen.listener.spacingY = 0;
            prizeScreen.listener.scrollOffset = 0;
            prizeScreen.listener.selectedIndex = 0;
            Widget.setBounds(prizeScreen.listener, prizeRect.x, prizeRect.y, prizeRect.width, prizeRect.height);
            Group.addChild(prizeScreen, prizeScreen.listener, null);
            // Centered the same way as the result panel above.
            Widget.beginInteraction(prizeScreen, null, (prizeScreen.screenX - prizeScreen.screenState.width2) / 2, (prizeScreen.screenY - prizeScreen.screenState.height2) / 2, prizeScreen.screenState.width2, prizeScreen.screenState.height2);
            return;
         default:
            return;
         }
      case 3:
         this.owner.event = EventAction.create((Text)result);
         break;
      case 4:
         // Joins Text.valueOf(2), a comma and the HeatList value in that order. A result that is
         // not a HeatList makes the cast throw.
         Text eventText = Text.valueOf(2).append(",").append(((HeatList)result).value);
         this.owner.event = EventAction.create(eventText);
      }

   }
}
