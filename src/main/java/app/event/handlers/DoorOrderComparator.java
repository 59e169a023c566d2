/*
 * Orders sprites by ascending bounds width, so DoorWorldScreen draws wider doors last, on top.
 */
package app.event.handlers;

import engine.Actor;
import app.sprite.Sprite;
import app.stack.ViewSorter;

public final class DoorOrderComparator extends ViewSorter {
    @Override
    public int compare(Actor item1, Actor item2) {
        return ((Sprite) item1).bounds.width - ((Sprite) item2).bounds.width;
    }
}
