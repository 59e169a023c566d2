/*
 * Draws one cell of the daily reward list for a single RewardItem. setPage attaches a layout.
 * onShow picks the claimed or unclaimed layout, looks up the icon and text layers, and fills in
 * the amount and the reward icon. draw checks each frame whether the layout still matches the
 * claimed state and whether this cell is today's. newCell clones the template layout so a scroll
 * list can make further cells from this one.
 */
package app.reward.screen;

import app.config.GameState;
import engine.Actor;
import app.dialog.TileCell;
import app.layout2.LayoutNode;
import app.layout2.SpriteElement;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Response;
import app.mathutil.Text;
import app.reward.data.RewardItem;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class RewardInfoPage extends TileCell {
    public RewardItem rewardItem;
    public LayoutNode page;
    public TiledImageLayer tomorrowIcon;
    /**
     * draw sets exactly one of tomorrowIcon and todayIcon to hovered on each frame.
     */
    public TiledImageLayer todayIcon;
    /**
     * Name-table template whose placeholder0 draw replaces with the one-based day number.
     */
    public Text dayLabel;
    public UiCache resources;

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        UiCache cache = this.resources;
        // Only the template cell built in RewardPage.open gets a cache; cells made by newCell
        // leave resources null, which is why it is checked here.
        if(cache != null) {
            cache.clear();
        }

        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        // Position, size and alpha are copied from the widget onto the layout on every draw.
        this.page.posX = (short)Widget.originX(this);
        this.page.posY = (short)Widget.originY(this);
        this.page.width2 = (short)screenX;
        this.page.height2 = (short)screenY;
        this.page.alpha = Canvas2.blend(opacity, pointerState);
        // Rebuild the cell when its claimed state no longer matches the layout
        boolean stale;
        // Example: with days 2, items 0 and 1 expect resourceId 3 and items from index 2 on expect
        // 2. A mismatch re-runs onShow, which also fetches the layers again.
        if(game.rewardInfo.days > this.rewardItem.index) {
            stale = this.page.resourceId != 3;
        } else {
            stale = this.page.resourceId != 2;
        }

        if(stale) {
            this.onShow();
        }

        // Mark the reward of the current day, label the others with their day number
        if((game.clock.now() - game.rewardInfo.startTime) / 86400 == this.rewardItem.index) {
            this.tomorrowIcon.hovered = true;
            this.todayIcon.hovered = false;
        } else {
            this.tomorrowIcon.hovered = false;
            this.todayIcon.hovered = true;
            // index is zero-based, so the item at index 2 is labelled with day 3.
            Text day = Text.valueOf(this.rewardItem.index + 1);
            this.todayIcon.image = this.dayLabel.replace(game.placeholder0, day);
        }

        this.page.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int x, int y) {
    }

    public final void setPage(LayoutNode node) {
        this.page = node;
        // Starts with the unclaimed layout (2); onShow switches it to 3 for claimed days.
        this.page.resourceId = 2;
        this.page.hasPendingTasks();
        // The cell's size is taken from the layout, and draw writes the size back onto the layout
        // each frame.
        screenX = this.page.width2;
        screenY = this.page.height2;
    }

    @Override
    public final void setItem(Actor item) {
        // Throws ClassCastException unless the item is a RewardItem, which is the type
        // RewardInfo.parseRewards puts in the list.
        this.rewardItem = (RewardItem)item;
    }

    @Override
    public final void runTasks() {
        this.page.renderFrame();
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final boolean isTappable() {
        return false;
    }

    @Override
    public final Actor getItem() {
        return this.rewardItem;
    }

    @Override
    public final TileCell newCell() {
        RewardInfoPage cell = new RewardInfoPage();
        // Each new cell receives a copy of the template's layout made by createCopy rather than
        // the same node.
        cell.setPage(this.page.createCopy());
        return cell;
    }

    @Override
    public final void onHide() {
    }

    @Override
    public final void onShow() {
        // Uses the same days-versus-index rule as draw: 3 for a day already claimed, 2 for one
        // still open.
        if(game.rewardInfo.days > this.rewardItem.index) {
            this.page.resourceId = 3;
        } else {
            this.page.resourceId = 2;
        }

        // draw uses tomorrowIcon, todayIcon and dayLabel, and they are assigned only here.
        this.tomorrowIcon = (TiledImageLayer)this.page.findById(9);
        this.todayIcon = (TiledImageLayer)this.page.findById(8);
        this.dayLabel = GameState.getInstance().nameTable.nameOf(100280);
        TextLayer amountText = (TextLayer)this.page.findById(10);
        amountText.size = -1;
        // Money amounts (type 0) go through formatNumberShortAlt. FBMoney and reputation amounts
        // are shown as plain numbers.
        if(this.rewardItem.type == 0) {
            amountText.setShiftedText(GameState.formatNumberShortAlt(this.rewardItem.amount), '0');
        } else {
            amountText.setShiftedText(Text.valueOf(this.rewardItem.amount), '0');
        }

        // From frame set 5, index 0 is used for money, 2 for FBMoney and 4 for reputation. Any
        // other type leaves the icon unchanged.
        ObjectList images = this.page.owner.getFrames(5);
        SpriteElement icon = (SpriteElement)this.page.findById(4);
        switch(this.rewardItem.type) {
            case 0:
                icon.image = (Response)images.get(0);
                break;
            case 1:
                icon.image = (Response)images.get(2);
                break;
            case 2:
                icon.image = (Response)images.get(4);
                break;
            default:
                break;
        }

    }
}
