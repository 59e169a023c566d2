package app.stage;

import app.Actor;

public final class GridPoint extends Actor {
    public int column;
    public int row;


    public GridPoint() {
    }
}
