/*
 * Applies keypad presses from the EditorScreen grid to its buffer. Digits are appended while the
 * text is under capacity, -1 deletes the last character, and -2 empties the text.
 */
package app.editor;

import engine.Actor;
import app.mathutil.HeatList;
import app.mathutil.Text;
import app.ui.Listener;

public final class KeyHandler extends Listener {

    public EditorScreen editor;
    /** 0 = keys */
    public int mode;


    public KeyHandler() {
        // Holds the placeholder until EditorScreen.open sets editor to the dialog.
        editor = (EditorScreen) Listener.placeholder;
    }


    @Override
    public void onComplete(final Actor item) {
        switch (mode) {
        case 0:
            HeatList key = (HeatList) item;
            EditorScreen dialog = editor;
            int code = key.value;

            final int len = dialog.buffer.length();
            // Example: capacity 3 and buffer "12" accept a 7, giving "127"; a further digit plays
            // sound 13 and leaves the text unchanged. The break ends case 0.
            if (code >= 0) {
                if (len < dialog.capacity) {
                    dialog.buffer = dialog.buffer.append(code);
                }
                else {
                    dialog.host.sound.play(13);
                }
                break;
            }

            switch (code) {
            case -1:
                if (len > 0) {
                    dialog.buffer = dialog.buffer.substring(0, len - 1);
                }
                break;

            case -2:
                if (len > 0) {
                    dialog.buffer = new Text();
                }
                break;

            default:
                break;
            }
            break;

        default:
            // Nothing to do.
            break;
        }
    }
}
