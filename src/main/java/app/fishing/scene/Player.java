/*
 * Runs a small layout-driven dialog whose button results are read from layer.renderFrame() in
 * runTasks(). Result 44 plays a sound and closes the dialog. Result 52 tries to upgrade the
 * catching radar: it checks the next level's rule against the player's level and attribute 0, and
 * then either shows a MatchScreen message or sends the "radaruplevel" request and closes. update()
 * clears the UI cache and tells the optional listener that the dialog is done. renderer and layer
 * must be set before draw() or runTasks(), because both dereference them.
 */
package app.fishing.scene;

import app.anim.FadeAction;
import app.config.AppState;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.av.pet.data.RadarLevel;
import m.av.search.PetApi;
import app.json.JsonObject;
import app.ui.Action;
import app.ui.Listener;
import app.ui.Widget;

public final class Player extends Widget {
   public GameState game = (GameState) Player.appContext;
   public UiCache renderer;
   public LayoutNode layer;
   public Listener listener;

   public Player() {
   }

   /**
    * Starts a 6-step fade from 255 to 0 on this widget and passes it to the container's
    * removeChild, so the widget leaves its container through that fade.
    */
   private void fadeIn() {
      FadeAction fade = new FadeAction();
      FadeAction.start(fade, this, true, 6, 255, 0);
      this.container.removeChild(this, fade);
   }

   public final Widget findChild(Text id, boolean deep) {
      return null;
   }

   public final Rect findById(int elemId) {
      return this.layer.computeRect(elemId);
   }

   public final void update() {
      this.renderer.clear();
      // The listener is optional and receives null as its result.
      if(this.listener != null) {
         this.listener.onComplete(null);
      }

   }

   public final void queueTask(Action t) {
      Widget.addTask(this, t);
   }

   public final void draw(Canvas2 dc) {
      this.layer.posX = (short)Widget.originX(this);
      this.layer.posY = (short)Widget.originY(this);
      this.layer.alpha = Canvas2.blend(this.opacity, this.pointerState);
      this.layer.draw(dc);
   }

   public final void runTasks() {
      // Any value other than 44 or 52 leaves the dialog unchanged.
      switch(this.layer.renderFrame()) {
      case 44:
         this.game.sound.play(0);
         this.fadeIn();
         break;
      case 52:
         // Radar upgrade: needs the next level's required level and gold
         int nextLvl = this.game.catching.state.radarIndex + 1;
         RadarLevel radarLevel = this.game.catching.state.radarRules.getRule(nextLvl);
         int level = this.game.getLevel();
         // For example, if the next rule needs level 10 and the player is level 8, sound 13 and
         // message 22113 are shown. The dialog stays open because break leaves the switch before
         // fadeIn().
         if(radarLevel.userLevel > level) {
            this.game.sound.play(13);
            Text s = NameResolver.nameOf(22113);
            (new MatchScreen()).castSpell(s, 6, 1, null);
            break;
         }

         int gold = this.game.player.attributes.get(0);
         // A price equal to attribute 0 passes, so a price of 500 with exactly 500 proceeds.
         if(radarLevel.fbPrice > gold) {
            this.game.sound.play(13);
            Text message = NameResolver.nameOf(22050);
            (new MatchScreen()).castSpell(message, 6, 1, null);
            break;
         }

         this.game.sound.play(0);
         PetApi api = this.game.session.petApi;
         GameState state = GameState.getInstance();
         Text module = new Text("villagecp");
         Text controller = new Text("catch2");
         Text action = new Text("radaruplevel");
         JsonObject params = new JsonObject();
         AppState app = AppState.getInstance();
         // Request id 1505 goes out with empty params and no handler, and the dialog closes at
         // once without waiting for the reply.
         state.session.send(app.baseUrl, module, controller, action, 1505, params, true, true, true, null);
         this.fadeIn();
      }

   }

   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }
}
