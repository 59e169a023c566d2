/*
 * Plain holder for a labelled position given as integer x and y coordinates.
 */
package app.model3;

import engine.Actor;
import app.mathutil.Text;

public final class MapPoint extends Actor {
    public Text label;
    public int posX;
    public int posY;
}
