/*
 * Edits a link tile's two cell lists by tapping a square grid. draw paints the grid from element
 * 75 and fills the pickable cells red. handleEvent maps a press to a cell and adds it to the list
 * that the toggle element 73 selects; update then rebuilds the text of element 77 from both lists.
 * All three read the tile from state.data, so setOwner must run before any of them.
 */
package app.map.event;

import app.at.event.BaseAction;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.layout2.AnimatedLayer;
import app.map.event.tile.LinkTile;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;

// Grid editor for the cells a link tile removes and shows
public final class GridPanel extends EventFrame {

    /**
     * Holds only a cast placeholder until setOwner replaces it with the real screen.
     */
    public EventScreen state = (EventScreen) EventScreenPlaceholder;

    @Override
    public void update() {
        // Element 81 is forced visible with resource 15 on every refresh, not just once.
        IndexedElement el = (IndexedElement) state.frame.findById(81);
        el.visible = true;
        el.resourceIndex = 15;

        // The label lists secondCells first and firstCells after the bar. For example, secondCells
        // holding cells with delay 3, extra 4 and delay 5, extra 1, with firstCells empty, gives
        // "干掉 [3,4]，[5,1]|显示 null".
        LinkTile tile = (LinkTile) state.data;
        Text text = new Text("干掉 ");
        int count = tile.secondCells.size();
        if (count == 0) {
            text = text.append("null");
        } else {
            for (int i = 0; i < count; i++) {
                BaseAction cell = (BaseAction) tile.secondCells.get(i);
                if (i > 0) {
                    text = text.append("，");
                }
                text = text.append("[").append(cell.delay).append(",").append(cell.extra).append("]");
            }
        }

        text = text.append("|显示 ");
        count = tile.firstCells.size();
        if (count == 0) {
            text = text.append("null");
        } else {
            for (int i = 0; i < count; i++) {
                BaseAction cell = (BaseAction) tile.firstCells.get(i);
                if (i > 0) {
                    text = text.append("，");
                }
                text = text.append("[").append(cell.delay).append(",").append(cell.extra).append("]");
            }
        }

        ((AnimatedLayer) state.frame.findById(77)).name = text;
    }

    @Override
    public void handleEvent(int key) {
        LinkTile tile = (LinkTile) state.data;
        // The toggle's image text is the mode. Shower routes clears and picks to secondCells, and
        // Hider routes them to firstCells.
        Text Shower = new Text("Shower");
        Text Hider = new Text("Hider");

        GroupElement toggle = (GroupElement) state.frame.findById(73);
        // 72 clears the current list, 73 switches between the two lists
        switch (key) {
            case 72:
                if (toggle.imageRef.matches(Shower)) {
                    tile.secondCells.clear();
                } else if (toggle.imageRef.matches(Hider)) {
                    tile.firstCells.clear();
                }
                // Refreshing after the clear or toggle keeps the label in step before any press on
                // the grid is handled below.
                update();
                break;
            case 73:
                if (toggle.imageRef.matches(Shower)) {
                    toggle.imageRef = Hider;
                } else if (toggle.imageRef.matches(Hider)) {
                    toggle.imageRef = Shower;
                }
                update();
                break;
        }

        // Any image other than Hider counts as adding to secondCells, including one that matches
        // neither name.
        boolean isAdd = !toggle.imageRef.matches(Hider);

        Rect bounds = state.frame.computeRect(75);
        int count = tile.map.cells.size();
        // The grid is taken as count by count square cells, with integer width. For example, a
        // width of 200 over 6 cells gives size 33, leaving 2 pixels unused. A count of 0 throws
        // ArithmeticException here.
        int size = bounds.width / count;

        // Only the left and top edges are tested. For example, with bounds.x 100 and size 20, a
        // press at x 145 gives column (145-100)/20 = 2, and cellAt receives whatever index the
        // division yields.
        if (Input.isPressed() && Input.getX() >= bounds.x && Input.getY() >= bounds.y) {
            Point2 arg = new Point2();
            arg.x = Input.getX();
            arg.x = (arg.x - bounds.x) / size;
            arg.y = Input.getY();
            arg.y = (arg.y - bounds.y) / size;
            BaseAction cell = tile.map.cellAt(arg.x, arg.y);

            // Uses the same nonzero arg and actionId test as the red fill in draw, so only
            // highlighted cells are added.
            if (cell != null && cell.arg != 0 && cell.actionId != 0) {
                if (isAdd) {
                    tile.secondCells.add(cell);
                } else {
                    tile.firstCells.add(cell);
                }
                update();
            }
        }

    }

    @Override
    public void draw(Canvas2 g2) {
        Rect bounds = state.frame.computeRect(75);
        int count = state.data.map.cells.size();
        int size = bounds.width / count;
        // It draws count+1 lines each way so the outer border is closed. Each line spans the full
        // bounds width or height, not count*size.
        for (int i = 0; i <= count; i++) {
            g2.drawLine(bounds.x, bounds.y + i * size, bounds.x + bounds.width, bounds.y + i * size, 0xffffffff);
            g2.drawLine(bounds.x + i * size, bounds.y, bounds.x + i * size, bounds.y + bounds.height, 0xffffffff);
        }

        for (int py = 0; py < count; py++) {
            for (int px = 0; px < count; px++) {
                BaseAction cell = state.data.map.cellAt(px, py);
                // Filled red cells are the ones that can be picked, by the same test handleEvent
                // uses.
                if (cell.arg != 0 && cell.actionId != 0) {
                    g2.fillRect(px * size + bounds.x, py * size + bounds.y, size, size, 0xffff0000);
                }
            }
        }

    }

    /**
     * This must be called before update, handleEvent or draw, since all three dereference state.
     */
    @Override
    public void setOwner(EventScreen screen) {
        this.state = screen;
    }

}
