/*
 * Shows a panel from layout screen 17 with resource 11 whose layer 3 holds a name template, and on
 * a tap of element 23 opens either a phone-binding screen or an account form.
 * GameState.accountFlags.active picks the screen and also decides what refresh writes into layer
 * 3. refresh runs from the constructor and again at the end of every runTasks call, so the label
 * follows account and name changes.
 */
package app.ui.action;

import app.account.form.AccountFormScreen;
import app.anim.FadeAction;
import app.bind.BindPhoneScreen;
import app.config.GameState;
import app.layout2.AnimatedLayer;
import app.layout2.TiledImageLayer;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.ui.Action;
import app.ui.Widget;

public final class ProfileDialogButton extends WidgetBase {
   public Text text;

   public ProfileDialogButton()
   {
      this.enabled = true;
      this.screen = GameState.getInstance().createUiCache();
      this.screen.loadScreen(17, -1);
      this.panel = this.screen.createView(17);
      this.panel.resourceId = 11;
      this.panel.hasPendingTasks();
      this.screenX = this.panel.width2;
      this.screenY = this.panel.height2;
      // refresh looks up layer 3 in the panel, so it can only run after createView has set panel.
      this.refresh();
   }

   @Override
   public final Widget findChild(Text label, boolean flag)
   {
      return null;
   }

   @Override
   public final Rect findById(int id)
   {
      return null;
   }

   @Override
   public final void update()
   {
      this.screen.clear();
   }

   @Override
   public final void queueTask(Action action)
   {
      Widget.addTask(this, action);
   }

   @Override
   public final void draw(Canvas2 canvas)
   {
      this.panel.posX = (short) Widget.originX(this);
      this.panel.posY = (short) Widget.originY(this);
      this.panel.alpha = Canvas2.blend(this.pointerState, this.opacity);
      this.panel.width2 = (short) this.screenX;
      this.panel.height2 = (short) this.screenY;
      this.panel.draw(canvas);
   }

   @Override
   public final void runTasks()
   {
      int frame = this.panel.renderFrame();
      if(Input.isTapped()){
         switch(frame) {
            case 23: {
               GameState state = GameState.getInstance();
               state.sound.play(0);
               CommandHandler table = new CommandHandler();
               // A single handler, bound to this widget with 7, is passed to whichever screen
               // opens below.
               table.bind(this, 7);
               if(state.accountFlags.active){
                  // Set up the bind screen's layout and its layers before showing it
                  BindPhoneScreen bindScreen = new BindPhoneScreen();
                  bindScreen.callback = table;
                  bindScreen.state.loadScreen(142, -1);
                  bindScreen.layout = bindScreen.state.createView(142);
                  bindScreen.layout.resourceId = 4;
                  bindScreen.layout.setBounds(0, 0, bindScreen.screenX, bindScreen.screenY);
                  bindScreen.phoneInput = (TiledImageLayer) bindScreen.layout.findById(60);
                  bindScreen.nameInput = (TiledImageLayer) bindScreen.layout.findById(59);
                  bindScreen.serverInput = (TiledImageLayer) bindScreen.layout.findById(48);
                  bindScreen.codeInput = (TiledImageLayer) bindScreen.layout.findById(51);
                  bindScreen.statusInput = (TiledImageLayer) bindScreen.layout.findById(53);
                  bindScreen.roleInput = (TiledImageLayer) bindScreen.layout.findById(47);
                  bindScreen.sCodeInput = (TiledImageLayer) bindScreen.layout.findById(50);
                  bindScreen.tokenInput = (TiledImageLayer) bindScreen.layout.findById(52);
                  FadeAction fade = new FadeAction();
                  // The fade starts with arguments 6, 0 and 255 and is then given to
                  // beginInteraction with a rectangle covering the bind screen's full size.
                  FadeAction.start(fade, bindScreen, false, 6, 0, 255);
                  Widget.beginInteraction(bindScreen, fade, 0, 0, bindScreen.screenX, bindScreen.screenY);
                  // This break leaves the switch, so the account form below opens only when
                  // accountFlags.active is false.
                  break;
               }

               new AccountFormScreen().setListener(table);
               break;
            }
            default:
               break;
         }
      }

      // Unlike the toggle widgets, refresh runs on every runTasks call and not only after a press
      // check.
      this.refresh();
   }

   @Override
   public final boolean hasPendingTasks()
   {
      return Widget.hasPending(this);
   }

   @Override
   public final void refresh()
   {
      AnimatedLayer layer = ((AnimatedLayer)this.panel.findById(3));
      if(this.text == null) {
         // The first name seen is kept as the template because a substitution removes the
         // placeholder from layer.name. For example, "Hi P" becomes "Hi Ann", and a later name
         // "Bob" still works because it is applied to "Hi P" again.
         this.text = layer.name;
      }

      GameState state = GameState.getInstance();
      if(state.accountFlags.active){
         layer.name = this.text.replace(state.placeholder0, state.userName);
      } else {
         // With no active account the label is blanked, while text keeps the template for when the
         // account becomes active.
         layer.name = new Text("");
      }
   }
}
