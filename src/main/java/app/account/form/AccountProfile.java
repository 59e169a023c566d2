package app.account.form;

import engine.Actor;
import app.mathutil.Text;

/**
 * The account being set up on the account form and the phone binding: the key its login is saved
 * under, whether it changed and must be saved, whether it is saved and bound to a phone,
 * the number editor's digit limit and capacity, and the name being entered.
 */
public final class AccountProfile extends Actor {
    public Text accountKey = new Text();
    public boolean updated;
    public boolean saveRequired;
    public boolean saved;
    public boolean bound;
    public int editorMode = 11;
    public int editorLimit = 11;
    public Text draftName;
}
