/*
 * A tile cell holds a value `offset` that `scroll` clamps to 0..192. `onShow` sets the height of
 * bar element 23, places the slot view `items` just above the bar's top and moves element 28
 * horizontally with the value. `draw` skips everything while highlighted or at 0, and otherwise
 * lays the cell out again when the value or the slot has changed. A tap inside the cell sends the
 * current slot to `target`. `setupView`, or `newCell` for copies, calls `loadLayout`, which must
 * run before any other use.
 */
package app.skill2;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.FillLayer;
import app.layout2.LayoutNode;
import app.layout2.PlainImageElement;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Point2;
import app.mathutil.Text;
import app.skill.SkillSlot;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

// 값(0~192)에 따라 막대 높이와 손잡이 위치를 바꾸는 슬라이더 셀.
public final class SliderScreen extends TileCell {
    // - state / lifecycle plumbing ----------------------
    public UiCache uiCache;
    public LayoutNode layout;
    public Listener target;
    public Rect bounds;

    public int offset;
    public int previousOffset;
    /**
     * The child slot view is created in `loadLayout`, and its `skill` is this cell's data item.
     */
    public XunSkillSlotView items;
    // 마지막으로 반영한 슬롯. 바뀌면 다시 배치한다.
    public SkillSlot selectedSlot;

    // - behavior ----------------------------------------

    @Override
    public void draw(Canvas2 canvas) {
        // Nothing is drawn, children included, at offset 0 or while highlighted, so no re-layout
        // is triggered from here in that state.
        if (this.highlighted || this.offset <= 0) {
            return;
        }
        this.layout.posX = (short) Widget.originX(this);
        this.layout.posY = (short) Widget.originY(this);
        this.layout.width2 = (short) this.screenX;
        this.layout.height2 = (short) this.screenY;
        this.layout.alpha = Canvas2.blend(this.opacity, this.pointerState);

        // Either change leads to `onShow`. Because `onShow` records both the value and the slot,
        // the next frame skips the re-layout.
        if (this.offset != this.previousOffset) {
            onShow();
        }
        if (this.selectedSlot != this.items.skill) {
            onShow();
        }
        this.layout.draw(canvas);
        drawChildren(this, canvas);
    }

    @Override
    public void runTasks() {
        layoutChildren(this);

        if (this.target != null) {
            if (Input.isPressed()) {
                this.layout.posX = (short) Widget.originX(this);
                this.layout.posY = (short) Widget.originY(this);
                int px = Input.getX();
                int py = Input.getY();

                if (Rect.contains(this.layout.posX, this.layout.posY, this.layout.width2, this.layout.height2, px, py)) {
                    // This may be the placeholder slot that `setItem(null)` created.
                    SkillSlot slice = this.items.skill;
                    this.target.onComplete(slice);
                }
            }
        }

        dispatchInput(this);
    }

    public void scroll(int delta) {
        this.offset += delta;
        // For example, 180+20 becomes 192 and 10−300 becomes 0. `onShow` is not called here,
        // because `draw` notices the change through `previousOffset`.
        this.offset = MathUtil.clamp(this.offset, 0, 192);
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void setItem(Actor data) {
        if (data != null) {
            this.items.skill = (SkillSlot) data;
        } else {
            // A null item is replaced by a new slot with tier 0, so after `setItem` the view
            // always has a slot.
            this.items.skill = new SkillSlot();
            this.items.skill.tier = 0;
        }
    }

    @Override
    public Actor getItem() {
        return this.items.skill;
    }

    @Override
    public TileCell newCell() {
        LayoutNode view = this.layout.createCopy();
        SliderScreen row = new SliderScreen();
        row.loadLayout(view);
        return row;
    }

    @Override
    public void onLayout(Canvas2 canvas, int unitX, int unitY) {
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
        this.previousOffset = this.offset;

        int newHeight = MathUtil.scaleBetween(this.offset, 0, 0, 192, 30);
        // The bar's bottom stays at bounds.y + bounds.height, so it grows upward. For example,
        // bounds y 50 and height 30 with a computed height of 30 give newY 50.
        int newY = (this.bounds.y + this.bounds.height) - newHeight;
        PlainImageElement rounded = (PlainImageElement) this.layout.findById(23);
        rounded.applyLayout(this.screenX, this.screenY, this.bounds.x, newY, this.bounds.width, newHeight);

        // 손잡이 위젯은 막대 윗변 바로 위에 놓인다.
        Rect slotBounds = this.layout.computeRect(30);
        // The slot view's bottom ends 4 pixels below the bar's top. For example, newY 50 and
        // items.screenY 20 give top 34, so its bottom is at 54.
        int newTop = (newY - this.items.screenY) + 4;
        int newLeft = slotBounds.x - this.left;
        Widget.setBounds(this.items, newLeft, newTop, slotBounds.width, slotBounds.height);

        int startX = slotBounds.x + 4;
        // Only element 28's x follows `offset`. Its size comes from its own rect, and its y is
        // that rect's y minus `this.top`.
        int grippedX = MathUtil.scaleBetween(this.offset, 0, startX, 192, this.left);
        FillLayer rounded2 = (FillLayer) this.layout.findById(28);
        Rect rect2 = this.layout.computeRect(28);
        rounded2.applyLayout(this.screenX, this.screenY, grippedX - this.left, rect2.y - this.top, rect2.width, rect2.height);

        // The slot view is refreshed and `selectedSlot` recorded only when the value is above 0,
        // which is the same condition under which `draw` does any work.
        if (this.offset > 0) {
            this.selectedSlot = this.items.skill;
            this.items.onShow();
        }
    }

    private void loadLayout(LayoutNode resource) {
        this.layout = resource;
        this.layout.resourceId = 28;
        this.layout.hasPendingTasks();
        // Element 23's rect is captured before any `onShow` resizes that element.
        this.bounds = this.layout.computeRect(23);

        // Each cell owns one slot view, attached as a child. `newCell` depends on this happening
        // inside `loadLayout`.
        this.items = new XunSkillSlotView();
        this.items.initPanel();
        Group.addChild(this, this.items, null);

        this.screenX = this.layout.width2;
        this.screenY = this.layout.height2;
    }

    public void setupView() {
        // Only cells set up this way own a UI cache, which `update` clears.
        this.uiCache = game.createUiCache();
        this.uiCache.loadScreen(165, -1);
        loadLayout(this.uiCache.createView(165));
    }

    // 손잡이 중심의 화면 좌표를 돌려준다.
    public Point2 getCursorPoint() {
        Point2 result = new Point2();

        // When items.left is zero or negative, the centre comes from element 30's size stacked
        // above the scaled bar height. For example, top 0, screenY 60, a computed height of 30 and
        // a thumb height of 20 give y 20.
        if (this.items.left <= 0) {
            int thumbHeight = MathUtil.scaleBetween(this.offset, 0, 0, 192, 30);
            Rect thumbBounds = this.layout.computeRect(30);
            result.x = thumbBounds.x + this.left + (thumbBounds.width / 2);
            result.y = this.top + this.screenY - thumbHeight - thumbBounds.height + (thumbBounds.height / 2);
        } else {
            // Otherwise the result is the centre of the slot view's own bounds, shifted by this
            // cell's left and top.
            result.x = this.items.left + this.left + (this.items.screenX / 2);
            result.y = this.items.top + this.top + (this.items.screenY / 2);
        }

        return result;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public Widget findChild(Text p, boolean deep) {
        return findChildAt(this, p, deep);
    }

    @Override
    public void queueTask(Action command) {
        addTask(this, command);
    }

    @Override
    public boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public void addChild(Widget part, Action next) {
        Group.addChild(this, part, next);
    }

    @Override
    public void update() {
        if (this.uiCache != null) {
            this.uiCache.clear();
        }
        updateChildren(this);
    }

    @Override
    public void removeChild(Widget part, Action next) {
        Group.removeChild(this, part, next);
    }
}
