/*
 * A plain data holder for a notice's title, content, url, type and status.
 */
package app.model3;

import engine.Actor;
import app.mathutil.Text;

public final class Notice extends Actor {
   public Text title;
   public Text content;
   public Text url;
   public int type;
   public int status;
}
