/*
 * A list item pairing a pet with a kind; only kind 0 can be placed.
 */
package app.city.scene;

import engine.Actor;
import app.model2.Pet;

//一个宠物放置请求
public final class PlacementRequest extends Actor {
    public Pet target;
    public int kind;
}
