/*
 * Caches a visited player's data: the player, their land manager, their pets and two ViewStack
 * lookups. clear resets the player, the land manager and usersById but leaves pets and usersByKey
 * untouched. isEmpty checks only the player.
 */
package app.model3;

import app.mathutil.Text;
import app.model2.Pet;
import app.stack.ViewStack;
import game.village.model.LandManager;

public final class UserCache {
   public PlayerInfo user;
   public LandManager location;
   // The visited player's pets.
   public PetCache pets = new PetCache();
   public ViewStack usersById = null;
   public ViewStack usersByKey = null;

   public UserCache() {
      usersById = new ViewStack();
      usersByKey = new ViewStack();
   }

   /**
    * The lookup key is the text form of userId, and the stored view is cast to Pet.
    */
   public Pet getUser(int userId) {
      Text key = Text.valueOf(userId);
      return (Pet)this.usersById.getViewByKey(key);
   }
   public void clear() { user = null;  location = null;  usersById.clear(); }
   public boolean isEmpty() { return user == null; }
}
