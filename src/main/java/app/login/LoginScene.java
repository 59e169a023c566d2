/*
 * Drives the account screen: it shows a layout page for signing in (resourceIndex 5) or for
 * creating an account (resourceIndex 10), takes clicks and text entry, sends login and
 * registration requests through LoginResponseHandler, and cross-fades between the two pages. The
 * inherited height field holds a requested next state, with -1 meaning none, and width holds the
 * current state. Each runTasks moves a pending request into width, runs that state's one-time
 * entry step, and then handles scrolling and input for the current state. Clicks, text-entry
 * results read from game.eventCode and the response handler all move the screen forward only by
 * writing height. draw reads the same state to fill the visible text layers and the fade overlay.
 */
package app.login;

import app.dialog.DialogManager;
import app.anim.BoundsAction;
import app.device.DeviceInfo;
import app.dialog.MatchScreen;
import app.holder.OwnerHolder;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.loader.AppLoader;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.text.StringTable;
import app.core.TextInputPlugin;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class LoginScene extends Group {

   public LayoutNode   layout;
   public AppLoader    scroller;
   /**
    * Completed with onComplete(null) on entering state 3, which the handler requests after a
    * successful login.
    */
   public Listener     panel;
   /**
    * Completed on entering state 4, which a click on element 13 requests.
    */
   public Listener     secondPanel;
   /**
    * Set by LoginResponseHandler before it writes height; state 3 reads its status and message.
    */
   public OwnerHolder  response;
   /**
    * Sign-in credentials; they start as the settings' last uid and password and are written back
    * to settings only after a successful login.
    */
   public Text         savedAccount;
   public Text         savedPassword;
   /**
    * New-account fields, filled in by the text-entry states 11 to 13 and checked in state 7.
    */
   public Text         newAccount;
   public Text         newPassword;
   public Text         newPasswordConfirm;
   public Text         nation;
   /**
    * Stays 0 until a choice button is pressed, and state 7 refuses to register while it is 0 or
    * less.
    */
   public int          gender;
   /**
    * Opacity of the page overlay during the fade; it changes by 32 per frame in states 14 and 15.
    */
   public int          fadeAlpha;
   public UiCache      profile;

   /**
    * The new-account fields start empty, and nation comes from the device's country, which
    * registration sends as is.
    */
   public LoginScene() {
      this.profile = game.createUiCache();
      this.savedAccount = game.settings.lastUidValue;
      this.savedPassword = game.settings.lastPsdValue;
      this.newAccount = new Text();
      this.newPassword = new Text();
      this.newPasswordConfirm = new Text();
      this.nation = DeviceInfo.getInstance().country;
   }

   // Marks which of the two choice buttons (ids 11 and 12) is selected and stores the choice.
   private void applyMode(int flags) {
      final GroupElement element1 = (GroupElement) this.layout.findById(11);
      final GroupElement element2 = (GroupElement) this.layout.findById(12);
      // Flag 2 marks element 11 and flag 1 marks element 12, matching what clicks on those ids
      // pass in. Flag 0 clears both marks, and any other value leaves both marks unchanged but is
      // still stored.
      switch(flags) {
         case 0:
            element1.altStateActive = false;
            element2.altStateActive = false;
            break;
         case 1:
            element1.altStateActive = false;
            element2.altStateActive = true;
            break;
         case 2:
            element1.altStateActive = true;
            element2.altStateActive = false;
      }

      this.gender = (byte)flags;
   }

   @Override
   public final Widget findChild(Text text, boolean input) {
      return Group.findChildAt(this, text, input);
   }

   @Override
   public final Rect findById(int id) {
      return  null;
   }

   @Override
   public final void update() {
      this.profile.clear();
      Group.updateChildren(this);
   }

   @Override
   public final void queueTask(Action task) {
      Widget.addTask(this, task);
   }

   @Override
   public final void addChild(Widget child, Action reason) {
      Group.addChild(this, child, reason);
   }

   @Override
   public final void draw(Canvas2 ctx) {
      int scrollAlpha;
      Rect bounds;
      IndexedElement groupEl;
      if(this.layout != null) {
         bounds = null;
         groupEl = null;
         // Only layouts with resource id 0 or 3 pick a page element: element 3 for id 0, and
         // element 7 for id 3, whose area is also filled before the layout draws.
         switch(this.layout.resourceId) {
            case 0:
               groupEl = (IndexedElement)this.layout.findById(3);
               break;
            case 3:
               groupEl = (IndexedElement)this.layout.findById(7);
               ctx.fillRect(this.left, this.top, this.screenX, this.screenY, -16777216);
         }

         // The page's resourceIndex decides which fields are filled. Passwords appear as one
         // asterisk per character, so a six-character password shows six asterisks.
         switch(groupEl.resourceIndex) {
            case 5:
               ((TiledImageLayer)this.layout.findById(4)).image = this.savedAccount;
               ((TiledImageLayer)this.layout.findById(5)).image = (new Text()).repeat(this.savedPassword.length(), '*');
               break;
            case 10:
               ((TiledImageLayer)this.layout.findById(8)).image = this.newAccount;
               ((TiledImageLayer)this.layout.findById(9)).image = (new Text()).repeat(this.newPassword.length(), '*');
               ((TiledImageLayer)this.layout.findById(10)).image = (new Text()).repeat(this.newPasswordConfirm.length(), '*');
         }

         scrollAlpha = Canvas2.blend(this.opacity, this.pointerState);
         this.layout.posX = (short)Widget.originX(this);
         this.layout.posY = (short)Widget.originY(this);
         this.layout.alpha = scrollAlpha;
         this.layout.draw(ctx);
         // In states 14 and 15 the page element itself is hidden, so the layout's owner draws the
         // image at the page's resourceIndex into the page rectangle instead, using fadeAlpha as
         // its alpha.
         switch(this.width) {
            case 14:
            case 15:
               switch(this.layout.resourceId) {
                  case 0:
                     bounds = this.layout.computeRect(3);
                     break;
                  case 3:
                     bounds = this.layout.computeRect(7);
               }

               scrollAlpha = Canvas2.setAlpha(-1, this.fadeAlpha);
               this.layout.owner.draw(ctx, groupEl.resourceIndex, bounds.x, bounds.y, bounds.width, bounds.height, scrollAlpha);
         }
      }

      Group.drawChildren(this, ctx);
   }

   @Override
   public final void runTasks() {
      IndexedElement decodedJpegData = null;
      Group.layoutChildren(this);
      LoginResponseHandler scrollButton;
      // A requested state is consumed only once: it moves into width and height goes back to -1,
      // so the entry step below runs a single time for each request.
      if(this.height >= 0) {
         this.width = this.height;
         this.height = -1;
         switch(this.width) {
            // Entering state 0 makes the page visible again after a fade has hidden it.
            case 0:
               switch(this.layout.resourceId) {
                  case 0:
                     decodedJpegData = (IndexedElement)this.layout.findById(3);
                     break;
                  case 3:
                     decodedJpegData = (IndexedElement)this.layout.findById(7);
               }

               decodedJpegData.visible = true;
               break;
            case 1:
               scrollButton = new LoginResponseHandler();
               scrollButton.scene = this;
               // Request code 13 is the code that the handler's onResponse and onError switch on.
               game.session.initConnection();
               app.account.login.AccountRequests.login(scrollButton, 13, this.savedAccount, this.savedPassword);
               break;
            case 3:
               // Status 22 passes the handler's success check, but its message is still shown
               // before the panel completes.
               if(this.response.status == 22) {
                  new MatchScreen().castSpell(this.response.message, 6, 1, null);
               }

               if(this.panel != null) {
                  this.panel.onComplete(null);
               }
               break;
            case 4:
               if(this.secondPanel != null) {
                  this.secondPanel.onComplete(null);
               }
               break;
            case 7:
               Text msgText;
               // The checks run in order, first for a missing gender and then for a confirmation
               // that differs from the password; the first failure picks the message.
               if(this.gender <= 0) {
                  msgText = StringTable.lookup(259561);
               } else if(this.newPasswordConfirm.matches(this.newPassword)) {
                  msgText = null;
               } else {
                  msgText = StringTable.lookup(259577);
               }

               if(msgText != null) {
                  game.sound.play(13);
                  (new MatchScreen()).castSpell(msgText, 6, 1, null);
                  // Going back to state 0 on the next frame leaves the form open for correction.
                  this.height = 0;
               } else {
                  scrollButton = new LoginResponseHandler();
                  scrollButton.scene = this;
                  game.session.initConnection();
                  // If registration succeeds, the handler saves these values and requests state 1,
                  // which then logs in with them.
                  app.account.login.AccountRequests.register(scrollButton, this.newAccount, this.newPassword, this.gender, this.nation, 16);
               }
               break;
            case 14:
               switch(this.layout.resourceId) {
                  case 0:
                     decodedJpegData = (IndexedElement)this.layout.findById(3);
                     break;
                  case 3:
                     decodedJpegData = (IndexedElement)this.layout.findById(7);
               }

               // The real page is hidden and the overlay starts fully opaque at 255; the per-frame
               // part of state 14 then lowers it.
               decodedJpegData.visible = false;
               this.fadeAlpha = 255;
               break;
            case 15:
               switch(this.layout.resourceId) {
                  case 0:
                     decodedJpegData = (IndexedElement)this.layout.findById(3);
                     break;
                  case 3:
                     decodedJpegData = (IndexedElement)this.layout.findById(7);
               }

               // Flips between the two pages. Switching to the new-account page preselects the
               // gender buttons from the player's current sex.
               switch(decodedJpegData.resourceIndex) {
                  case 5:
                     decodedJpegData.resourceIndex = 10;
                     this.applyMode(game.player.sex);
                     break;
                  case 10:
                     decodedJpegData.resourceIndex = 5;
               }
         }
      }

      int pressedId;
      // While in the login (1) or registration (7) state, renderFrame is skipped and no element
      // counts as pressed, so clicks cannot start another request.
      switch(this.width) {
         case 1:
         case 7:
            pressedId = -1;
            break;
         default:
            pressedId = this.layout.renderFrame();
      }

      // Dragging scrolls only when the layout is taller than the screen. The conditional below
      // works the same as canScroll && Input.isPressed().
      boolean canScroll = MathUtil.greaterThan(this.layout.height2, this.screenY);
      if(canScroll ? Input.isPressed() : canScroll) {
         Widget.toLocalX(this, Input.getX());
         Widget.toLocalY(this, Input.getY());
         int scrollDelta = Input.getDragDy();
         this.layout.posY = (short)(scrollDelta + this.layout.posY);
      } else {
         // Without a drag, posY is pulled back toward an edge. A positive offset is pulled toward
         // 0, and a tall layout whose bottom sits above the screen bottom is pulled toward screenY
         // - height2; for example, screenY 480 and height2 600 give a target of -120.
         if(this.layout.posY > 0) {
            this.layout.posY = (short)MathUtil.approach(this.layout.posY, 0, Integer.MAX_VALUE, 1);
         } else if(this.layout.height2 > this.screenY) {
            if(this.layout.posY + this.layout.height2 < this.screenY) {
               int scrollDelta = this.screenY - this.layout.height2;
               this.layout.posY = (short)MathUtil.approach(this.layout.posY, scrollDelta, Integer.MAX_VALUE, 1);
            }
         } else if(this.layout.posY != 0) {
            this.layout.posY = (short)MathUtil.approach(this.layout.posY, 0, Integer.MAX_VALUE, 1);
         }

         // When screenX is not larger than screenY, the scroller's content size becomes its
         // screenY, and the layout height changes by how much that differs from element 15's slot,
         // never dropping below the screen height. For example, a slot 100 high holding 250 of
         // content adds 150.
         if(this.scroller != null && this.screenX <= this.screenY) {
            Rect scrollerRect = this.layout.computeRect(15);
            this.scroller.source.update();
            this.scroller.screenY = this.scroller.source.contentSize;
            int extraHeight = this.scroller.screenY - scrollerRect.height;
            this.layout.height2 = (short)(extraHeight + this.layout.height2);
            if(this.screenY > this.layout.height2) {
               this.layout.height2 = (short)this.screenY;
            }
         }

         label169:
         switch(this.width) {
            case 0:
               // Click targets by element id: 4 and 5 edit the sign-in fields, 8 to 10 edit the
               // new-account fields, 11 and 12 pick the gender, 6 and 53 start the page fade, 13
               // requests state 4, 52 logs in and 54 registers.
               if(Input.wasClicked()) {
                  switch(pressedId) {
                     case 4:
                        // Each text entry moves to a waiting state whose number says which field
                        // gets the result. Password entries start empty instead of from the
                        // current value.
                        new TextInputPlugin(1, false, this.savedAccount);
                        this.height = 5;
                        break label169;
                     case 5:
                        new TextInputPlugin(1, true, new Text());
                        this.height = 6;
                        break label169;
                     case 6:
                        game.sound.play(0);
                        this.height = 14;
                        break label169;
                     case 8:
                        new TextInputPlugin(1, false, this.newAccount);
                        this.height = 11;
                        break label169;
                     case 9:
                        new TextInputPlugin(1, true, new Text());
                        this.height = 12;
                        break label169;
                     case 10:
                        new TextInputPlugin(1, true, new Text());
                        this.height = 13;
                        break label169;
                     case 11:
                        this.applyMode(2);
                        break label169;
                     case 12:
                        this.applyMode(1);
                        break label169;
                     case 13:
                        game.sound.play(0);
                        this.height = 4;
                        break label169;
                     case 52:
                        game.sound.play(0);
                        this.height = 1;
                        break label169;
                     case 53:
                        game.sound.play(0);
                        this.height = 14;
                        break label169;
                     case 54:
                        game.sound.play(0);
                        this.height = 7;
                  }
               }
               break;
            // The waiting states take event code 8 as accepted text, copied from game.eventData,
            // and 9 as cancelled. Both clear the event and return to state 0.
            case 5:
               switch(game.eventCode) {
                  case 8:
                     this.savedAccount = ((Text)game.eventData).copy();
                     game.eventCode = -1;
                     this.height = 0;
                     // Changing the account also clears the saved password.
                     this.savedPassword = new Text();
                     break label169;
                  case 9:
                     game.eventCode = -1;
                     this.height = 0;
               }
               break;
            case 6:
               switch(game.eventCode) {
                  case 8:
                     this.savedPassword = ((Text)game.eventData).copy();
                     game.eventCode = -1;
                     this.height = 0;
                     break label169;
                  case 9:
                     game.eventCode = -1;
                     this.height = 0;
               }
               break;
            case 11:
               switch(game.eventCode) {
                  case 8:
                     this.newAccount = ((Text)game.eventData).copy();
                     game.eventCode = -1;
                     this.height = 0;
                     break label169;
                  case 9:
                     game.eventCode = -1;
                     this.height = 0;
               }
               break;
            case 12:
               switch(game.eventCode) {
                  case 8:
                     this.newPassword = ((Text)game.eventData).copy();
                     game.eventCode = -1;
                     this.height = 0;
                     break label169;
                  case 9:
                     game.eventCode = -1;
                     this.height = 0;
               }
               break;
            case 13:
               switch(game.eventCode) {
                  case 8:
                     this.newPasswordConfirm = ((Text)game.eventData).copy();
                     game.eventCode = -1;
                     this.height = 0;
                     break label169;
                  case 9:
                     game.eventCode = -1;
                     this.height = 0;
               }
               break;
            case 14:
               // The fade-out steps down by 32 per frame, so from 255 it reaches 0 in 8 frames
               // (255 - 8*32 = -1, clamped to 0). State 15 then swaps the page.
               this.fadeAlpha -= 32;
               if(this.fadeAlpha <= 0) {
                  this.fadeAlpha = 0;
                  this.height = 15;
               }
               break;
            case 15:
               // The fade-in likewise takes 8 frames from 0, clamped at 255, and then state 0
               // shows the real page again.
               this.fadeAlpha += 32;
               if(this.fadeAlpha >= 255) {
                  this.fadeAlpha = 255;
                  this.height = 0;
               }
         }
      }

      // On the layout with resource id 3, the scroller is set to the top of element 15's rectangle
      // every frame.
      switch(this.layout.resourceId) {
         case 3:
            Rect scrollerBounds = this.layout.computeRect(15);
            this.scroller.top = scrollerBounds.y;
      }

      Group.dispatchInput(this);
   }

   @Override
   public final void removeChild(Widget childEntity, Action taskId) {
      Group.removeChild(this, childEntity, taskId);
   }

   @Override
   public final boolean hasPendingTasks() {
      return Widget.hasPending(this);
   }

   /**
    * Starts a BoundsAction from the current bounds and shows it through DialogManager. When
    * screenX is greater than screenY the target top is -screenY, so an 800 by 480 scene ends with
    * top -480; otherwise the target left is screenX.
    */
   public final void updateScroll() {
      BoundsAction action = new BoundsAction();
      if(this.screenX > this.screenY) {
         final int scrollTop = 0 - this.screenY;
         BoundsAction.start(action, this, true, 6, this.left, this.top, this.screenX, this.screenY, this.left, scrollTop, this.screenX, this.screenY);
      } else {
         final int scrollTop = this.screenX;
         BoundsAction.start(action, this, true, 6, this.left, this.top, this.screenX, this.screenY, scrollTop, this.top, this.screenX, this.screenY);
      }

      DialogManager.show(this, action);
   }
}
