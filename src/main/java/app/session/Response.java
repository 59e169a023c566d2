package app.session;

import engine.Actor;
import app.mathutil.Text;

/**
 * One server reply as a handler sees it: the request's opcode, the reply's code and message, and
 * the listener that the request carried.
 */
public class Response extends Actor {
    /** The opcode of the request this reply answers. */
    public int code;
    /** The reply's "code": 0 or more is success, below 0 an error. */
    public int status;
    public Text message;
    /** The listener handed in with the request, if any. */
    public Actor payload;
}
