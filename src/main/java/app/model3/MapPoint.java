package app.model3;

import app.Actor;
import app.mathutil.Text;

public final class MapPoint extends Actor {
    public Text label;
    public int posX;
    public int posY;
}
