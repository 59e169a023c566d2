/*
 * Holds summary display data: five Text fields created by the constructor so none starts null,
 * plus integer score, rank, count, dimensions and a start position. It has no logic of its own.
 */
package app.session2;

import engine.Actor;
import app.mathutil.Text;

public final class Summary extends Actor {
    public Text title;
    public Text subtitle;
    public Text caption;
    public Text footer;
    public Text badge;
    public int score;
    public int rank;
    public int count;
    public int width;
    public int height;
    public int depth;
    public int startX;
    public int startY;

    public Summary() {
        title = new Text();
        subtitle = new Text();
        caption = new Text();
        footer = new Text();
        badge = new Text();
    }
}
