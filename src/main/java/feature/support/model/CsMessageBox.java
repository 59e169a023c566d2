package feature.support.model;

import app.mathutil.ObjectList;
import engine.Actor;

/**
 * The service messages received so far (CsMessage), the newest last; the ones past their end time
 * are dropped as new ones come.
 */
public final class CsMessageBox extends Actor {
   public ObjectList messages = new ObjectList();
   public boolean hasNew;

   public final void receive(ObjectList received) {
      int now = game.clock.now();
      for (int i = this.messages.size() - 1; i >= 0; i--) {
         if (((CsMessage)this.messages.get(i)).endTime < now) {
            this.messages.removeAt(i);
         }
      }

      this.messages.addAll(received);
      this.hasNew = received.size() > 0;
   }
}
