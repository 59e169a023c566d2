/*
 * Actor that carries the chosen area id as title and the chosen stage id as detail between
 * MainPage and its listener.
 */
package app.ui.page;

import app.mathutil.Text;
import engine.Actor;

public final class PageInfo extends Actor {

    public Text title;
    public Text detail;

}
