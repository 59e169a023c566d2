/*
 * Runs one of several scene actions when a completion callback arrives, chosen by the mode stored
 * through setMode. Modes 9 and 10 also read the payload the caller stores first. Modes other than
 * 3, 4, 9, 10 and 11 do nothing.
 */
package app.config;

import engine.Actor;
import app.game.behavior.ActionHandler;
import app.game.behavior.CityScene;
import m.bt.invite2.MainScene;
import app.mathutil.HeatList;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.reward3.TownScene;
import app.ui.Group;
import app.ui.Listener;

public final class CommandHandler extends Listener {
   public int mode;
   public GameState app = (GameState)CommandHandler.sharedApp;
   public Actor payload = null;

   /**
    * Also refreshes app from GameState.getInstance(), replacing the value taken from sharedApp at
    * construction.
    */
   public final void setMode(int mode) {
      this.app = GameState.getInstance();
      this.mode = mode;
   }

   @Override
   public final void onComplete(Actor sender) {
      switch(this.mode) {
      case 3:
         (new TownScene()).buildItemList();
         break;
      case 4:
         (new MainScene()).open();
         break;
      case 9: {
         // Mode 9 needs payload to be a Point2; any other type fails this cast.
         Point2 point = (Point2)this.payload;
         CityScene scene = (CityScene)Group.findChildAt(this.app.screens, this.app.cityTag, true);
         scene.cursorX = point.x;
         scene.cursorY = point.y;
         scene.height = 23;
         break;
      }
      case 10: {
         // Mode 10 needs a HeatList payload, which it passes on to a new ActionHandler bound to
         // the city scene.
         HeatList event = (HeatList)this.payload;
         ActionHandler handler = new ActionHandler();
         handler.init((CityScene)Group.findChildAt(this.app.screens, this.app.cityTag, true), 16);
         handler.onComplete(event);
         break;
      }
      // Marks the shared AppState paused, restarts the wait timer at 0 and replaces the wait text.
      case 11:
         AppState.getInstance().paused = true;
         this.app.waitTimer = 0;
         this.app.waitText = new Text("正在注销");
         break;
      default:
         break;
      }

   }
}
