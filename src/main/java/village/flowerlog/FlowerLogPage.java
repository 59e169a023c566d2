/*
 * One row of the flower log list, showing who sent how many flowers and when, with a claim button.
 * setPage must be called before use, and setItem before drawing, because draw reads data.got.
 * level holds the got value the row was last filled for, and draw reruns onShow whenever the two
 * differ, so a changed got refreshes the row. A tap on element 81 passes the row's UserInfo to the
 * callback.
 */
package village.flowerlog;

import app.dialog.TileCell;

import app.config.GameState;
import app.config.NameResolver;

import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;
import app.ui.Listener;

import app.model3.GameTextLookup;
import app.model3.UserInfo;

import app.mathutil.Text;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.Rect;

import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.LayoutNode;
import app.layout2.LayoutElement;

import engine.Actor;

public final class FlowerLogPage extends TileCell {

    public LayoutNode page;
    public UiCache scene;
    public UserInfo data;
    public Listener callback;
    /**
     * The data.got value seen by the last onShow.
     */
    public int level;

    @Override
    public Widget findChild(Text pathExpr, boolean strict) {
        return findChildAt(this, pathExpr, strict);
    }

    @Override
    public Rect findById(int element_id) {
        return null;
    }

    @Override
    public void update() {

        if(scene != null) {
            scene.clear();
        }

        updateChildren(this);
    }

    @Override
    public void queueTask(Action task) {
        addTask(this, task);
    }

    @Override
    public void addChild(Widget child, Action ui_action) {
        Group.addChild(this, child, ui_action);
    }

    @Override
    public void draw(Canvas2 canvas) {
        // Children are drawn before the page here, the reverse of the order FlowerLogActivity
        // uses.
        drawChildren(this, canvas);

        page.posX = (short)originX(this);
        page.posY = (short)originY(this);
        page.width2 = (short)this.screenX;
        page.height2 = (short)this.screenY;
        page.alpha = Canvas2.blend(opacity, this.pointerState);

        if(level != data.got) {
           this.onShow();
        }

        page.draw(canvas);
    }

    @Override
    public void runTasks() {
        layoutChildren(this);

        int action = page.renderFrame();

        // The action counts only on a frame with a tap, so element 81 being reported without one
        // does nothing.
        if(Input.isTapped()) {
            switch(action) {
                case 81: {
                    if(callback != null) {
                        callback.onComplete(data);
                    }
                }
                break;
                default: break;
            }
        }

        dispatchInput(this);
    }

    @Override
    public void removeChild(Widget child, Action ui_action) {
        Group.removeChild(this, child, ui_action);
    }

    @Override
    public boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public Actor getItem() {
        return data;
    }

    @Override
    public TileCell newCell() {
        // Each new cell gets its own layout copy but the same callback, so every row reports
        // claims to the same handler.
        LayoutNode page_copy = page.createCopy();

        FlowerLogPage c = new FlowerLogPage();
        c.setPage(page_copy, callback);

        return c;
    }

    @Override
    public boolean isTappable() {
        return false;
    }

    @Override
    public void onLayout(Canvas2 canvas, int available_width, int available_height) {

    }

    @Override
    public void onShow() {

        // Recorded first, so the check in draw stops rerunning onShow until got changes again.
        level = data.got;

        // 显示领取奖励按钮。

        LayoutElement c2 = page.findById(81);

        if(game.activity.matchesTarget()) {
            // Claim button 81 shows only for entries with got == 0, and never when
            // game.activity.matchesTarget() is false.
            c2.visible = MathUtil.equal(data.got, 0);
        } else {
            c2.visible = false;
        }

        TiledImageLayer c4 = (TiledImageLayer)page.findById(71);

        // Text 554228 gets the sender's name for placeholder0 and the flower count for
        // placeholder1. placeholder2 becomes NameResolver.nameOf(22118) when matchesTarget is
        // true, otherwise the target's user name.
        Text x4 = GameTextLookup.getText(554228).replace(game.placeholder0, data.userName).replace(game.placeholder1, Text.valueOf(data.count));

        if(game.activity.matchesTarget()) {
            c4.image = x4.replace(game.placeholder2, NameResolver.nameOf(22118));
        } else {
            c4.image = x4.replace(game.placeholder2, game.activity.target.userName);
        }

        TiledImageLayer c5 = (TiledImageLayer)page.findById(72);

        c5.image = GameState.formatMonthDayTime(data.time);

    }

    @Override
    public void onHide() {

    }

    @Override
    public void setItem(Actor item) {
        this.data = (UserInfo)item;
    }

    /**
     * Stamps resource 75 on the layout and sizes the cell from the layout's width2 and height2;
     * newCell calls this for every copy.
     */
    public void setPage(LayoutNode page, Listener callback) {

        this.page = page;
        this.callback = callback;
        this.page.resourceId = 75;
        this.page.hasPendingTasks();

        this.screenX = this.page.width2;
        this.screenY = this.page.height2;
    }
}
