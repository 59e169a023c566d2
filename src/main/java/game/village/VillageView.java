/*
 * Shows one history record as a list cell whose height follows its text. onShow builds the
 * record's label, wraps it with TextPager using text layer 6's settings, and grows the cell to
 * fit. draw rebuilds the label every frame and repeats onShow when the label differs, so a changed
 * record resizes its cell. A template cell is set up with bindLayout, and newCell makes further
 * cells by copying its layout node.
 */
package game.village;

import engine.Actor;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.dialog.TileCell;
import app.model4.UserRecord;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class VillageView extends TileCell {
    public LayoutNode cityData;
    public UserRecord panel;
    public Text text;
    public UiCache animation;

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void onShow() {
        // Needs panel to have been set by setItem first.
        text = panel.buildLabel();
        Rect frame = cityData.computeRect(6);
        AnimatedLayer mapPanel = (AnimatedLayer) cityData.findById(6);
        TextPager tp = new TextPager();
        tp.setSize(screenX, screenY);
        tp.setOptions(mapPanel.speed, 0, 0, mapPanel.frameWidth, mapPanel.frameHeight, mapPanel.frameCount, mapPanel.direction, mapPanel.lineSpacing);
        tp.layoutText(text);
        tp.updateViewHeight();
        // resize the cell so the wrapped text fits
        screenY = tp.viewHeight + (cityData.height2 - frame.height);
        cityData.height2 = (short) screenY;
        mapPanel.name = text;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void draw(Canvas2 canvas) {
        int sx = Widget.originX(this);
        int sy = Widget.originY(this);
        cityData.posX = (short) sx;
        cityData.posY = (short) sy;
        cityData.width2 = (short) screenX;
        cityData.height2 = (short) screenY;
        cityData.alpha = Canvas2.blend(pointerState, opacity);
        var newText = panel.buildLabel();
        // The text layout is redone only when the label changes, not on every frame.
        if (text.matches(newText)) {
        } else {
            onShow();
        }
        cityData.draw(canvas);
    }

    @Override
    public final void setItem(Actor item) {
        panel = (UserRecord) item;
    }

    @Override
    public final Actor getItem() {
        return panel;
    }

    @Override
    public final void onLayout(Canvas2 canvas, int remaining, int spacing) {
    }

    public final void bindLayout(LayoutNode node) {
        cityData = node;
        // As in ResultView.bindLayout, the layout size becomes the starting cell size, and onShow
        // may then grow the height.
        cityData.resourceId = 4;
        cityData.hasPendingTasks();
        screenX = cityData.width2;
        screenY = cityData.height2;
    }

    @Override
    public final TileCell newCell() {
        // Copies get no UiCache, so only the template from setupScene clears one in update.
        var node = cityData.createCopy();
        var cell = new VillageView();
        cell.bindLayout(node);
        return cell;
    }

    @Override
    public final void update() {
        if (animation != null) {
            animation.clear();
        }
        Group.updateChildren(this);
    }

    @Override
    public final void addChild(Widget child, Action onComplete) {
        Group.addChild(this, child, onComplete);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final Widget findChild(Text key, boolean deep) {
        return Group.findChildAt(this, key, deep);
    }

    @Override
    public final void runTasks() {
    }

    @Override
    public final void removeChild(Widget child, Action onComplete) {
        Group.removeChild(this, child, onComplete);
    }
}
