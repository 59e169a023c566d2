/*
 * Handles map editor commands. With command 0, the MapEditorState passed in picks the action by
 * its kind. Kinds 3 and 4 request a warp one level down or up through mapManager and switch to
 * scene 20, and kind 5 moves the grid cursor. Any other kind or command does nothing.
 */
package mapEditor;

import app.grid.GridMap;
import app.at.event.BaseAction;
import engine.Actor;
import app.ui.Listener;

public final class MapEditorListener extends Listener {

    public int command;
    /**
     * Taken from currentParent at construction, so the listener must be created while a
     * MapEditorScreen is the current parent, or the cast fails.
     */
    public MapEditorScreen screen = (MapEditorScreen) MapEditorListener.currentParent;

    @Override
    public final void onComplete(Actor self) {
        switch (command) {
            case 0:
                MapEditorState state = (MapEditorState) self;

                switch (state.kind) {
                    case 3: {
                        // For example, styleId 1 gives level 0 and warps; styleId 0 gives -1 and
                        // nothing happens.
                        int layerIndex = screen.editorContext.map.battleState.layout.styleId - 1;

                        if (layerIndex >= 0) {
                            screen.game.mapManager.targetLevel = layerIndex;
                            screen.game.mapManager.forward = false;
                            screen.game.mapManager.warpPending = true;
                            screen.game.screens.setScene(20, 1, false);
                        }
                        return;
                    }
                    case 4: {
                        // With 3 map infos the last level is 2, so styleId 2 (target 3) is a
                        // no-op.
                        int lastLevel = screen.game.mapManager.mapInfos.size() - 1;
                        int layerIndex = screen.editorContext.map.battleState.layout.styleId + 1;

                        if (layerIndex <= lastLevel) {
                            screen.game.mapManager.targetLevel = layerIndex;
                            screen.game.mapManager.forward = true;
                            screen.game.mapManager.warpPending = true;
                            screen.game.screens.setScene(20, 1, false);
                        }
                        return;
                    }
                    case 5: {
                        // move the cursor to the mirrored cell if that cell is free
                        GridMap grid = screen.editorContext.map.battleState;
                        int size = grid.layout.grids.size();
                        // Point reflection through the grid centre. delay holds the column and
                        // extra the row, so with size 10 a cursor at (2, 7) targets cell (7, 2).
                        BaseAction cell = grid.cellAt(size - 1 - grid.cursor.action.delay, size - 1 - grid.cursor.action.extra);

                        if (cell.canRun() || cell.isReady()) {
                            cell = null;
                        }

                        if (cell != null) {
                            screen.editorContext.map.battleState.cursor.action = cell;
                            screen.editorContext.map.battleState.cursor.index = -1;
                        }
                        return;
                    }
                    default:
                        return;
                }
            default:
                break;
        }
    }
}
