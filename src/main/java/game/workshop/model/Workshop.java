package game.workshop.model;

import app.mathutil.ObjectList;
import engine.Actor;
import game.workshop.model.item.ProductionTask;
import game.workshop.model.item.Recipe;

/**
 * The player's workshop: its items (the free slots among them, type 3) and its production tasks,
 * each filling its store at its recipe's rate. Empty until the server sends the workshop.
 */
public final class Workshop extends Actor {
   public ObjectList items = new ObjectList();
   public ObjectList productionTasks = new ObjectList();

   public final ObjectList tasks() {
      return this.productionTasks;
   }

   // What a task of this recipe makes in an hour before its bonus.
   public final int ratePerHour(Recipe recipe) {
      return recipe.ratePerHour;
   }

   // What the task has made and not yet collected.
   public final int storedAmount(ProductionTask task) {
      return task.stored;
   }
}
