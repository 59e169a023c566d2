/*
 * Holds one spawn point's column and row, filled in by StageList from the spawn text.
 */
package app.stage;

import engine.Actor;

public final class GridPoint extends Actor {
    public int column;
    public int row;


    public GridPoint() {
    }
}
