package app.model3;

import engine.Actor;
import app.mathutil.Text;

/**
 * One message on a player card's message board: its kind, who wrote it to whom, when (server
 * seconds) and the text.
 */
public final class BoardMessage extends Actor {
    public int kind;
    public int senderId;
    public int receiverId;
    public int time;
    public Text content;
}
