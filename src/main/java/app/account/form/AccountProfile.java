package app.account.form;

import engine.Actor;
import app.mathutil.Text;

/**
 * The account's phone binding and the number editor's digit limit and capacity used by the
 * account form and the binding: whether the login is saved and bound to a phone, and the name
 * being entered.
 */
public final class AccountProfile extends Actor {
    public boolean saved;
    public boolean bound;
    public int editorMode = 11;
    public int editorLimit = 11;
    public Text draftName;
}
