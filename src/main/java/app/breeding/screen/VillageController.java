/*
 * A modal panel for the village cell held in selectedPet, which runTasks dereferences on the claim
 * path and BreedMenuListener dereferences on the abandon path. runTasks acts on the renderer's
 * frame result: 19 closes the panel, 41 claims the hatched pet unless the collection is full, and
 * 42 asks for confirmation before abandoning. The constructor pushes a pak layer that update pops
 * before notifying listener.
 */
package app.breeding.screen;

import app.anim.FadeAction;
import actions.PetActionHandler;
import pets.GameKeys;
import pets.PetSlot;
import app.model2.MessageLookup;
import app.manor.petbuy.BuyPetsAction;
import app.config.AppState;
import app.config.GameState;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.dialog.GameDialog;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class VillageController extends Group {
   public PetSlot selectedPet;
   public LayoutNode renderer;
   public Listener listener;
   public UiCache scene;

   public VillageController() {
      this.game.pakCache.pushLayer();
      this.scene = this.game.createUiCache();
   }

   @Override
   public final Widget findChild(Text key, boolean recursive) {
      return Group.findChildAt(this, key, recursive);
   }

   @Override
   public final Rect findById(int id) {
      return null;
   }

   @Override
   public final void update() {
      this.scene.clear();
      Group.updateChildren(this);
      this.game.pakCache.popLayer();
      if(this.listener != null) {
         this.listener.onComplete(null);
      }

   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action action) {
      Group.addChild(this, child, action);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      this.renderer.posX = (short)Widget.originX(this);
      this.renderer.posY = (short)Widget.originY(this);
      this.renderer.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.renderer.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void runTasks() {
      Group.layoutChildren(this);
      switch(this.renderer.renderFrame()) {
      case 19:
         this.game.sound.play(0);
         this.showBreedMenu();
         break;
      case 41:
         this.game.sound.play(0);
         // With a full collection a buy dialog opens instead, and the slot stays busy and the
         // panel stays open.
         if(this.game.petData.pets.isFull()) {
            (new BuyPetsAction()).startBuy(1, MessageLookup.getMessage(438910), null, null);
         } else {
            // The slot is freed locally before the request goes out. The 7703 reply, handled in
            // PetActionHandler, adds the pet and records the breed item.
            this.selectedPet.setBusy(false);
            int now = this.game.clock.now();
            PetActionHandler handler = this.game.session.petActions;
            int cellIndex = this.selectedPet.cellIndex;
            GameState gameState = GameState.getInstance();
            Text module = new Text("villagecp");
            Text section = new Text("breed");
            Text command = new Text("claim");
            JsonObject params = new JsonObject();
            PetSlot slot = (PetSlot)gameState.village.slots.get(cellIndex);
            Text key = new Text("cellIndex");
            // cellIndex is sent one-based.
            params.put(key, cellIndex + 1);
            key.value = "isNew";
            int petId = slot.getPId();
            // isNew is 0 when petData already has this slot's pId and 1 otherwise.
            if(gameState.petData.hasId(petId)) {
               params.put(key, 0);
            } else {
               params.put(key, 1);
            }

            key.value = "opdate";
            // opdate carries the clock reading taken before the request was built.
            params.put(key, now);
            AppState appState = AppState.getInstance();
            gameState.session.send(appState.baseUrl, module, section, command, 7703, params, true, true, true, null);
            this.showBreedMenu();
         }
         break;
      case 42:
         // Abandoning only happens after the player confirms. Action 1 selects that path in
         // BreedMenuListener.
         BreedMenuListener confirmListener = new BreedMenuListener();
         confirmListener.controller = this;
         confirmListener.action = 1;
         Text title = GameKeys.lookupString(64209);
         Text message = GameKeys.lookupString(64219);
         (new GameDialog()).showWithListeners(title, message, 6, confirmListener, null);
      }

      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget child, Action action) {
      Group.removeChild(this, child, action);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Fades the panel from 255 to 0 and hands it to DialogManager with that fade. BreedMenuListener
    * also calls this after sending an abandon request.
    */
   public final void showBreedMenu() {
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, true, 6, 255, 0);
      app.dialog.DialogManager.show(this, fade);
   }
}
