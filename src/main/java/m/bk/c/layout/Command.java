package m.bk.c.layout;

import engine.Actor;
import app.mathutil.Text;

/*
 * Entry in the panel's command list.
 */
public final class Command extends Actor {
    /**
     * Type picks the icon in the layout's group 6; value -1 is set for every entry here.
     */
    public int type = 0;
    public int value = -1;
    public Text payload;

    public Command() { }
}
