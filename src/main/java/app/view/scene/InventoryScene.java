/*
 * Shows a full-screen detail view for one pet. enter loads layout 143, places an ItemPanel and a
 * StatsPanel at rectangles taken from that layout, sets the pet's name image and fades the scene
 * in. Each runTasks call checks the value returned by the layout's renderFrame. Code 7 closes the
 * scene, 8 passes the pet to the callback and then closes, and 9 sends the pet, or every pet in
 * its settlement, to GameScreen. The constructor pushes a pak-cache layer and update pops it, so
 * these two calls must stay balanced, and sendUpdate fades the scene out before removing it.
 */
package app.view.scene;

import app.anim.FadeAction;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.Pet;
import app.pet.feed.StatsPanel;
import app.screen.GameScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import app.ui.stage.SettlementStep;

public final class InventoryScene extends Group {

   public UiCache animator;
   public LayoutNode sprite;
   public Pet entity;
   public Listener callback;
   public Listener scene;

   public InventoryScene() {
      // The matching popLayer is in update; adding another push or pop here breaks the pairing.
      game.pakCache.pushLayer();
      this.animator = game.createUiCache();
   }

   // fade out and remove this scene from its container
   private void sendUpdate(){
      FadeAction task = new FadeAction();
      // Fades alpha from 255 down to 0; the same task goes to removeChild as its completion
      // action.
      FadeAction.start(task, this, true, 6, 255, 0);
      this.container.removeChild(this, task);
   }

   @Override
   public final Widget findChild(final Text name, final boolean recursive) {
      return Group.findChildAt(this, name, recursive);
   }

   @Override
   public final Rect findById(final int id) {
      return null;
   }

   @Override
   public final void update() {
      // Clears this scene's own UI cache before the children update.
      this.animator.clear();
      Group.updateChildren(this);
      game.pakCache.popLayer();
      if(this.scene != null) {
         this.scene.onComplete(null);
      }

   }

   @Override
   public final void  queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action onComplete) {
      Group.addChild(this, child, onComplete);
   }

   /**
    * The scene must already be constructed, since its animator is created there; pet needs a
    * template for the name lookup below. The scene listener is reset on each entry.
    */
   public final void enter(Pet pet, Listener callback) {
      this.entity = pet;
      this.callback = callback;
      this.scene = null;
      this.animator.loadScreen(143, -1);
      this.sprite = this.animator.createView(143);
      this.sprite.resourceId = 23;
      // The layout node is stretched to cover the whole scene.
      this.sprite.setBounds(0, 0, this.screenX, this.screenY);
      // Slot 10 of the layout gives the item panel's bounds, and slot 17 below gives the stats
      // panel's bounds.
      Rect rect = this.sprite.computeRect(10);
      ItemPanel view = new ItemPanel();
      view.createSprite();
      view.setItem(pet);
      Group.addChild(this, view, null);
      Widget.setBounds(view, rect.x, rect.y, rect.width, rect.height);
      rect = this.sprite.computeRect(17);
      StatsPanel statsView = new StatsPanel();
      statsView.applyStats(pet);
      Group.addChild(this, statsView, null);
      Widget.setBounds(statsView, rect.x, rect.y, rect.width, rect.height);
      // Node 6 must be a TiledImageLayer, or this cast throws.
      TiledImageLayer tiledImageLayer = (TiledImageLayer)this.sprite.findById(6);
      tiledImageLayer.image = game.nameTable.nameOf(pet.template.id);
      tiledImageLayer.originX = pet.template.colorId;
      FadeAction task = new FadeAction();
      // Fade-in is the mirror of sendUpdate: alpha goes from 0 to 255.
      FadeAction.start(task, this, false, 6, 0, 255);
      // The interaction area is the full scene, from (0,0) to (screenX,screenY).
      Widget.beginInteraction(this, task, 0, 0, this.screenX, this.screenY);
   }

   @Override
   public final void draw(Canvas2 canvas) {
      // Moves the layout node to the widget's current origin each frame; children are drawn after
      // it, so they appear on top.
      this.sprite.posX = (short)Widget.originX(this);
      this.sprite.posY = (short)Widget.originY(this);
      this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.sprite.draw(canvas);
      Group.drawChildren(this, canvas);
   }

   @Override
   public final void removeChild(Widget c, Action onComplete) {
      Group.removeChild(this, c, onComplete);
   }

   @Override
   public final void runTasks() {
      // Children are laid out before the frame result is checked.
      Group.layoutChildren(this);
      // Only codes 7, 8 and 9 are handled; each one plays sound 0 first, and any other value does
      // nothing.
      switch (this.sprite.renderFrame()) {
         case 7:
            game.sound.play(0);
            this.sendUpdate();
            break;
         case 8:
            game.sound.play(0);
            if(this.callback != null) {
               // The callback runs before the fade-out begins, and it gets the pet shown here.
               this.callback.onComplete(this.entity);
            }

            this.sendUpdate();
            break;
         case 9:
            game.sound.play(0);
            ObjectList models = new ObjectList();
            // A positive battleId selects the settlement step with that id and collects the active
            // pet for each id in its values; otherwise the list holds only this pet.
            if(this.entity.battleId > 0) {
               final SettlementStep step = (SettlementStep)game.buildingsCache.findById(this.entity.battleId);
               int total = step.settlementData.values.length;

               for(int i = 0; i < total; ++i) {
                  int id = step.settlementData.values[i];
                  models.add(game.petData.pets.findActivePet(id));
               }
            } else {
               models.add(this.entity);
            }

            // The scene closes only when pushModel returns true; on false it stays open.
            if(GameScreen.pushModel(models, this.entity)) {
               this.sendUpdate();
            }
            break;
         default:
            break;
      }
      // Input is dispatched after the frame result has been handled.
      Group.dispatchInput(this);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
