/*
 * One received reward; FruitEventHandler sets newPets only for type 8.
 */
package m.ad.fruit;

import engine.Actor;
import app.json.JsonObject;

public final class RewardEntry extends Actor {

   public int fruitId;
   public int rewardNum;
   public int index;
   public JsonObject newPets;
}
