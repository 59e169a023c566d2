/*
 * Keeps the auth key and default id as process-wide statics, set to defaults at class load, with
 * the key replaceable from a Text.
 */
package app.settings2;

import engine.BaseRenderer;
import app.mathutil.Text;

public final class Settings2 extends BaseRenderer {

    public static String key;
    public static int defaultId;

    static {
        key = "d";
        defaultId = 12345678;
    }

    public static int getDefaultId() {
        return defaultId;
    }

    public static void setKey(Text value) {
        key = value.value;
    }

    public static Text getKeyText() {
        return new Text(key);
    }
}
