/*
 * In mode 1, reacts to menu choices by the value of the HeatList event. Values 1 and 3 switch to
 * scenes 68 and 65; 2 opens the app.dragon.ui CyteRexForm on screen 176; 4 opens the
 * app.cyterex.form CyteRexForm with no pet chosen. Options 2 and 4 first check for pets and
 * otherwise show a looked-up message through MatchScreen. Other modes and values do nothing.
 */
package app.cyterex.menu;

import engine.Actor;
import app.anim.FadeAction;
import app.dialog.MatchScreen;
import app.dialog.PagedList;
import app.dragon.data.TextLookup;
import app.cyterex.form.CyteRexForm;
import app.cyterex.form.ScrollForm;
import app.dragon.ui.ItemSelectHandler;
import app.mathutil.HeatList;
import app.mathutil.ObjectList;
import app.mathutil.Text;
import app.model2.Pet;
import app.model2.PetRoster;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class MenuActionHandler extends Listener {
   public int mode;
   public SkyScene target = (SkyScene)MenuActionHandler.placeholder;

   public MenuActionHandler() {
   }

   @Override
   public final void onComplete(Actor event) {
      switch(this.mode) {
      case 1:
         switch(((HeatList)event).value) {
         case 1:
            game.screens.setScene(68, 1, true);
            return;
         case 2:
            PetRoster roster = this.target.game.petData;
            ObjectList candidates = new ObjectList();
            // A pet counts for option 2 only if PetRoster reports it inactive and its template
            // rank is at most 2.
            int count = roster.pets.activePets.views.size();

            for(int i = 0; i < count; ++i) {
               Pet pet = (Pet)roster.pets.activePets.getView(i);
               if(PetRoster.isInactive(pet) && pet.template.rank <= 2) {
                  candidates.add(pet);
               }
            }

            // The candidates only decide whether the form opens; its list is filled from
            // getActivePets() with ScrollForm cells.
            if(candidates.size() > 0) {
               app.dragon.ui.CyteRexForm form = new app.dragon.ui.CyteRexForm();
               form.frameCount = 0;
               form.window = null;
               form.renderer.loadScreen(176, -1);
               form.layout = form.renderer.createView(176);
               form.layout.resourceId = 0;
               form.layout.setBounds(0, 0, form.screenX, form.screenY);
               // slotA and slotB are rects 3 and 2 of screen 176. The pet list is placed at slotB
               // and takes its width.
               form.slotA = form.layout.computeRect(3);
               form.slotB = form.layout.computeRect(2);
               ItemSelectHandler handler = new ItemSelectHandler();
               handler.handler = form;
               handler.eventType = 1;
               ObjectList pets = form.game.petData.getActivePets();
               ScrollForm cell = new ScrollForm();
               cell.init();
               form.list = new PagedList();
               PagedList.init(form.list, false, pets, cell, handler);
               form.list.scrollbarWidth = 0;
               form.list.spacing = 1;
               form.list.left = form.slotB.x;
               form.list.top = form.slotB.y;
               form.list.resizeToContent();
               form.list.screenX = form.slotB.width;
               form.list.scrollPos = 0;
               form.list.selectedIndex = 0;
               // levelCache keeps the list's measured height after resizeToContent.
               form.levelCache = form.list.screenY;
               Group.addChild(form, form.list, null);
               // The form is centred on the screen and faded in from 0 to 255 while the
               // interaction begins.
               int x = (form.screenX - form.layout.width2) / 2;
               int y = (form.screenY - form.layout.height2) / 2;
               FadeAction fade = new FadeAction();
               FadeAction.start(fade, form, false, 6, 0, 255);
               Widget.beginInteraction(form, fade, x, y, form.layout.width2, form.layout.height2);
            } else {
               Text message = TextLookup.getText(494062);
               (new MatchScreen()).castSpell(message, 6, 1, null);
            }

            return;
         case 3:
            game.screens.setScene(65, 1, false);
            return;
         case 4:
            // Passing null opens the form without scrolling to or choosing a pet.
            if(this.target.game.petData.getActivePets().size() > 0) {
               (new CyteRexForm()).openWith((Pet)null);
            } else {
               Text message = TextLookup.getText(494063);
               (new MatchScreen()).castSpell(message, 6, 1, null);
            }
         default:
            return;
         }
      default:
      }
   }
}
