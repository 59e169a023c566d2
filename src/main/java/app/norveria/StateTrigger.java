/*
 * A Listener whose onComplete calls actor.updateState when state is 0 and ignores every other
 * state.
 */
package app.norveria;

import engine.Actor;
import app.ui.Listener;

public final class StateTrigger extends Listener {

   public int state;
   public CharacterActor actor = (CharacterActor) NO_ACTOR;

   public StateTrigger() {
   }

   @Override
   public final void onComplete(final Actor i_) {
      switch (this.state) {
      case 0:
         this.actor.updateState();
         break;
      }
   }
}
