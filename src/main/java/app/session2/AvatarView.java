/*
 * Holds display data for an avatar entry: position, size, frame and status integers plus six Text
 * values, all created by the constructor so none starts null.
 */
package app.session2;

import engine.Actor;
import app.mathutil.Text;

public final class AvatarView extends Actor {
    public int x;
    public int y;
    public int width;
    public int height;
    public int frame;
    public int status;
    public int state;
    public Text title;
    public Text subtitle;
    public Text avatarImage;
    public Text defaultImage;
    public Text nameText;
    public Text infoText;

    public AvatarView() {
        this.title = new Text();
        this.subtitle = new Text();
        // Both image fields start with the same "noavatar" text, so an entry given no image still
        // has that value to show.
        this.avatarImage = new Text("noavatar");
        this.defaultImage = new Text("noavatar");
        this.nameText = new Text();
        this.infoText = new Text();
    }
}
