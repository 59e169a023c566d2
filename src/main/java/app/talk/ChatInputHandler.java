/*
 * A listener that, in mode 1, parses the result's dungeon id text as an int and stores it as the
 * chat panel's selected index; other modes do nothing.
 */
package app.talk;

import app.config.GameState;
import engine.Actor;
import app.ui.Listener;
import game.dungeon.stage.DungeonStage;

public final class ChatInputHandler extends Listener {
   public int mode;
   public ChatPanel panel = (ChatPanel)ChatInputHandler.placeholder;

   @Override
   public final void onComplete(Actor result) {
      GameState.getInstance();
      switch(this.mode) {
      case 1:
         this.panel.selectedIndex = Integer.parseInt(((DungeonStage)result).dungeonId.value);
      default:
      }
   }
}
