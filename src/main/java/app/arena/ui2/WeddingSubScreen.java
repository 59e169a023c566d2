/*
 * List cell that shows one wrapped text line inside WeddingScreen's paged lists. setSize builds
 * the template cell with its own UI cache and layout, and newCell copies that layout for each
 * further cell. setItem stores the text, then runTasks wraps it with the panel's text settings and
 * sets the cell height to fit, never below 20. draw sizes the layout to the cell each frame.
 */
package app.arena.ui2;

import engine.Actor;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.LayoutNode;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.reader.TextPager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class WeddingSubScreen extends TileCell {

    public UiCache canvas;
    public LayoutNode sprite;
    public AnimatedLayer panel;
    public Text text;
    public boolean hasText;

    public WeddingSubScreen() {
    }

    /**
     * Layout element 34 is the panel whose text settings drive wrapping and whose name receives
     * the text.
     */
    private void bindLayout(LayoutNode layout) {
        sprite = layout;
        sprite.resourceId = 6;
        panel = (AnimatedLayer) sprite.findById(34);
    }

    @Override
    public final void update() {
        // Cells made by newCell have no canvas of their own, so only the template clears one.
        if (canvas != null) {
            canvas.clear();
        }
        Group.updateChildren(this);
    }

    public final void setSize(int width, int height) {
        // Must run before newCell or draw, since both use the sprite bound here.
        canvas = host.createUiCache();
        canvas.loadScreen(159, -1);
        LayoutNode layout = canvas.createView(159);
        screenX = width;
        screenY = height;
        bindLayout(layout);
    }

    @Override
    public final void addChild(Widget x, Action cb) {
        Group.addChild(this, x, cb);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        sprite.posX = (short) Widget.originX(this);
        sprite.posY = (short) Widget.originY(this);
        // Resizing here on every draw lets the height set in runTasks take effect.
        sprite.width2 = (short) screenX;
        sprite.height2 = (short) screenY;
        sprite.alpha = Canvas2.blend(opacity, pointerState);
        sprite.draw(canvas);
    }

    @Override
    public final void queueTask(Action x) {
        Widget.addTask(this, x);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final TileCell newCell() {
        LayoutNode copy = sprite.createCopy();
        WeddingSubScreen x = new WeddingSubScreen();
        {
            // Copies start with the template's size, and runTasks then changes the height per
            // item.
            x.screenX = screenX;
            x.screenY = screenY;
            x.bindLayout(copy);
        }
        return x;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        if (hasText) {
            // Fit the cell height to the wrapped text, at least 20
            TextPager s = new TextPager();
            s.setSize(screenX, screenY);
            s.setOptions(panel.speed, 0, 0, panel.frameWidth, panel.frameHeight, panel.frameCount, panel.direction, panel.lineSpacing);
            s.layoutText(text);
            s.updateViewHeight();
            // Height follows the wrapped text with a floor of 20: a view height of 12 gives 20,
            // while 57 stays 57.
            screenY = s.viewHeight;
            int height = MathUtil.max(screenY, 20);
            screenY = height;
            panel.name = text;
        }
        sprite.renderFrame();
        Group.dispatchInput(this);
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onLayout(Canvas2 canvas, int width, int height) {
    }

    @Override
    public final void setItem(Actor object) {
        hasText = true;
        // Items must be Text; any other type fails the cast.
        Text value = (Text) object;
        text = value;
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final void removeChild(Widget x, Action cb) {
        Group.removeChild(this, x, cb);
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final Actor getItem() {
        return text;
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }
}
