package app.config;

import engine.Actor;
import app.mathutil.ObjectList;
import app.ui.Listener;

/**
 * The game's steps waiting to run one after another (a quest's actions, the screen a battle
 * returns to): each is a state and the listener called with it when its turn comes.
 */
public final class TaskQueue extends Actor {
   // the waiting steps, the next first
   public ObjectList tasks = new ObjectList();

   // one waiting step
   static final class Task extends Actor {
      Actor state;
      Listener listener;
   }

   public final void enqueue(Actor state, Listener listener) {
      Task task = new Task();
      task.state = state;
      task.listener = listener;
      this.tasks.add(task);
   }

   /**
    * Runs the next step: its listener, or the state itself when that is a listener. With none
    * waiting, the switcher goes back to the scene it remembers (a battle returns where it began).
    */
   public final void runNext() {
      if(this.tasks.size() > 0) {
         Task task = (Task)this.tasks.get(0);
         this.tasks.removeAt(0);
         Listener listener = task.listener != null ? task.listener : task.state instanceof Listener ? (Listener)task.state : null;
         if(listener != null) {
            listener.onComplete(task.state);
         }
      } else if(GameState.getInstance().screens.pending.size() > 0) {
         GameState.getInstance().screens.runPending();
      }
   }

   /**
    * Drops every waiting step.
    */
   public final void flush() {
      this.tasks.clear();
   }
}
