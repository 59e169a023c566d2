/*
 * Draws one notice row inside the notice scroll list and marks that notice as read when the row is
 * tapped. draw places the layout at the widget's origin and picks its resource id from the read
 * flag. runTasks advances the layout and hit-tests taps against layout rect 4, and update clears
 * the row's cached panel. The read flag is shared across rows: a tap clears it on every notice in
 * the game state's list and then sets it on this row's notice, so at most one row shows as
 * selected.
 */
package m.notice.ui;

import app.config.GameState;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.sprite.SlotPanel;
import app.ui.Action;
import app.ui.Widget;
import m.notice.model.Notice;

public final class NoticeCell extends Widget {
    public UiCache panel;
    public LayoutNode layout;
    public Notice notice;
    /**
     * ServerNoticeForm sets these to 8 and 9 for rows without an image, and to 5 and 6 for rows
     * with one.
     */
    public int normalY;
    public int selectedY;

    public NoticeCell() {
        this.enabled = true;
    }

    @Override
    public final Widget findChild(Text key, boolean deep) {
        return null;
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        this.panel.clear();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void draw(Canvas2 g) {
        this.layout.posX = (short)Widget.originX(this);
        this.layout.posY = (short)Widget.originY(this);
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);
        this.layout.width2 = (short)this.screenX;
        this.layout.height2 = (short)this.screenY;
        LayoutNode node = this.layout;
        // The resource id is set again on every draw, so a change to the read flag shows up on the
        // next frame without rebuilding the layout.
        int offsetY = this.notice.read ? this.selectedY : this.normalY;
        node.resourceId = (short)offsetY;
        this.layout.draw(g);
    }

    @Override
    public final void runTasks() {
        this.layout.renderFrame();
        Input.isPressed();
        // A press counts only when it falls inside rect 4 of this row's layout.
        if (Input.isPressed()) {
            Rect closeArea = this.layout.computeRect(4);
            int x = Input.getX();
            int y = Input.getY();
            if (SlotPanel.contains(closeArea.x, closeArea.y, closeArea.width, closeArea.height, x, y)) {
                GameState gs = GameState.getInstance();
                int size = gs.noticeList.notices.size();
                // Clearing every notice first keeps the read mark on a single notice, the one last
                // tapped.
                for (int i = 0; i < size; ++i) {
                    Notice n = (Notice)gs.noticeList.notices.get(i);
                    n.read = false;
                }
                this.notice.read = true;
            }
        }
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }
}
