/*
 * Holds a code text, three flags, and a font size and line height that both start at 11.
 */
package app.settings;

import engine.Actor;
import app.mathutil.Text;

public final class SettingsData
extends Actor
{
    public boolean dirty;
    public boolean locked;
    public boolean enabled;

    public Text code;

    public int fontSize = 11;
    public int lineHeight = 11;
}
