/*
 * Event page for toggle actions: it draws the map grid inside element 75, turns taps into cells,
 * and appends them to one of the ToggleTile's two cell lists. It also writes both lists as text
 * into element 77. The image name on button 73 holds the mode: Shower adds to secondCells and
 * Hider to firstCells. Button 72 clears the list for the current mode.
 */
package app.map.event;

import app.at.event.BaseAction;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.IndexedElement;
import app.map.event.tile.ToggleTile;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.Text;

// Shower/Hider 事件页：点击地图格子，把格子加入 ToggleTile 两条列表中的一条。
public final class ShowerFrame extends EventFrame {
    /**
     * Kept apart from the inherited owner; the overridden setOwner sets only this field, and every
     * method here reads it.
     */
    public EventScreen owner2 = (EventScreen) activeScreen;

    @Override
    public final void update() {
        // update 只负责把 ToggleTile 两条列表的内容写到文本层，不处理格子点击。
        IndexedElement slot = (IndexedElement) this.owner2.frame.findById(81);
        slot.visible = true;
        slot.resourceIndex = 15;
        ToggleTile data = (ToggleTile) this.owner2.data;
        // Builds "干掉 <secondCells>|显示 <firstCells>". Each entry is [delay,extra], entries are
        // joined by a full-width comma, and an empty list prints null. One action with delay 3 and
        // extra 4 in secondCells alone gives "干掉 [3,4]|显示 null".
        Text result = new Text("干掉 ");
        int count = data.secondCells.size();
        if (count == 0) {
            result = result.append("null");
        } else {
            for (int i = 0; i < count; i++) {
                BaseAction action = (BaseAction) data.secondCells.get(i);
                if (i > 0) {
                    result = result.append("，");
                }
                result = result.append("[").append(action.delay).append(",").append(action.extra).append("]");
            }

        }
        result = result.append("|显示 ");
        count = data.firstCells.size();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                BaseAction action = (BaseAction) data.firstCells.get(i);
                if (i > 0) {
                    result = result.append("，");
                }
                result = result.append("[").append(action.delay).append(",").append(action.extra).append("]");
            }
        } else {
            result = result.append("null");
        }
        ((AnimatedLayer) this.owner2.frame.findById(77)).name = result;
    }

    @Override
    public final void handleEvent(int eventId) {
        // 切换按钮的状态机很简单：
        // 1. 按钮 72 清空当前模式对应的列表。
        // 2. 按钮 73 把 Shower 与 Hider 两个模式互换。
        ToggleTile data = (ToggleTile) this.owner2.data;
        Text option2 = new Text("Shower");
        Text option1 = new Text("Hider");
        GroupElement button = (GroupElement) this.owner2.frame.findById(73);
        switch (eventId) {
            case 72:
                if (button.imageRef.matches(option2)) {
                    data.secondCells.clear();
                } else if (button.imageRef.matches(option1)) {
                    data.firstCells.clear();
                }
                update();
                break;
            case 73:
                if (button.imageRef.matches(option2)) {
                    button.imageRef = option1;
                } else if (button.imageRef.matches(option1)) {
                    button.imageRef = option2;
                }
                update();
                break;
        }
        // Any image name other than Hider counts as Shower mode for taps, so taps then go to
        // secondCells.
        boolean extra = !button.imageRef.matches(option1);
        Rect data2 = this.owner2.frame.computeRect(75);
        int length = data.map.cells.size();
        // The grid is square, with cells.size() rows and columns; a 300-pixel width over 10 cells
        // gives 30-pixel cells, and integer division drops any remainder.
        int cell = data2.width / length;
        // 按点击坐标换算出格子，并把有效格子加入当前模式的列表。
        if (Input.isPressed()) {
            Point2 cellPos = new Point2();
            cellPos.x = Input.getX();
            cellPos.x = cellPos.x < data2.x ? -1 : (cellPos.x - data2.x) / cell;
            cellPos.y = Input.getY();
            cellPos.y = cellPos.y < data2.y ? -1 : (cellPos.y - data2.y) / cell;
            BaseAction action = data.map.cellAt(cellPos.x, cellPos.y);
            // Only cells with nonzero arg and actionId are taken. There is no duplicate check, so
            // tapping the same cell twice lists it twice.
            if (action != null && action.arg != 0 && action.actionId != 0) {
                if (extra) {
                    data.secondCells.add(action);
                } else {
                    data.firstCells.add(action);
                }
                update();
            }
        }
    }

    @Override
    public final void setOwner(EventScreen owner) {
        this.owner2 = owner;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        Rect data = this.owner2.frame.computeRect(75);
        int size = this.owner2.data.map.cells.size();
        int length = data.width / size;
        // Drawing size + 1 lines each way closes the border, including the grid's right and bottom
        // edges.
        for (int i = 0; i <= size; i++) {
            canvas.drawLine(data.x, data.y + i * length, data.x + data.width, data.y + i * length, -1);
            canvas.drawLine(i * length + data.x, data.y, data.x + i * length, data.y + data.height, -1);
        }
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                // cellAt takes column then row, matching the tap mapping in handleEvent; occupied
                // cells are filled in one colour.
                BaseAction action = this.owner2.data.map.cellAt(j, i);
                if (action.arg != 0 && action.actionId != 0) {
                    canvas.fillRect(j * length + data.x, i * length + data.y, length, length, -65536);
                }
            }
        }
    }
}
