package m.notice.model;

import app.mathutil.Text;
import engine.Actor;

/**
 * A single server notice.
 *
 * <p>Holds the parsed notice fields including subject, context text
 * and image.
 */
public final class Notice extends Actor {

    public int endTime;
    public int index;
    public int startTime;
    public int noticeId;
    public Text image;
    public Text context;
    /**
     * Read drives the normal or selected background of its cell.
     */
    public Text subject;

    /** Set on the notice last tapped in the list; cleared on all others. */
    public boolean read = false;
}
