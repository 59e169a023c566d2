package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.ui.Listener;

/**
 * The game's steps waiting to run one after another (a quest's actions, the screen a battle
 * returns to): each is a state and the listener called with it when its turn comes.
 */
public final class TaskQueue extends Actor {
   // the waiting steps, the next first; each is an Actor[] of { state, listener }
   public ObjectList tasks = new ObjectList();

   public final void enqueue(Actor state, Listener listener) {
      this.tasks.add(new Actor[] { state, listener });
   }

   /**
    * Runs the next step: its listener, or the state itself when that is a listener.
    */
   public final void runNext() {
      if(this.tasks.size() > 0) {
         Actor[] task = (Actor[])this.tasks.get(0);
         this.tasks.removeAt(0);
         Listener listener = task[1] != null ? (Listener)task[1] : task[0] instanceof Listener ? (Listener)task[0] : null;
         if(listener != null) {
            listener.onComplete(task[0]);
         }
      }
   }

   /**
    * Drops every waiting step.
    */
   public final void flush() {
      this.tasks.clear();
   }
}
