/*
 * Toolbar entry: kind picks the tool; value holds a count or -1.
 */
package mapEditor;

import engine.Actor;

public final class MapEditorState extends Actor {

    public int kind = 0;
    public int value = -1;

}
