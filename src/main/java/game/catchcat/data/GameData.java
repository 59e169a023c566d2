package game.catchcat.data;

import engine.Actor;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Point2;

/**
 * The catch-the-cat event as the player stands in it (lives, energy, keys, whether the pet is owned
 * or exchanged; the event's settings are in CatchCatConfig), and the board of the game under way
 * (cols x rows hex cells, cellStates 0 free / 1 blocked / 2 cat, cellPositions their screen points).
 */
public final class GameData extends Actor {
    public int lives;
    public int energy;
    public int keys;
    public int levelId;
    public int exchanged;
    public int petOwned;

    public int cols;
    public int rows;
    public int boardWidth;
    public int boardHeight;
    public IntList cellStates = new IntList();
    public ObjectList cellPositions = new ObjectList();

    // Straight-line distance between two points, in whole pixels.
    public static int distance(Point2 a, Point2 b) {
        int dx = a.x - b.x;
        int dy = a.y - b.y;
        return (int) Math.sqrt((double) (dx * dx + dy * dy));
    }
}
