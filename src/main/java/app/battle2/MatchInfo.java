/*
 * Holds a match's JSON and whether the local player counts as winner.
 */
package app.battle2;

import engine.Actor;
import app.json.JsonObject;

public final class MatchInfo extends Actor {
   public boolean isOwn;
   public JsonObject data;
}
