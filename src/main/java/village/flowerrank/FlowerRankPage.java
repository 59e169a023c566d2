/*
 * One row of the flower ranking, showing an entry's avatar, name and score. onShow fills elements
 * 84, 83 and 82 from the RewardInfo set by setItem. runTasks opens a player info popup next to the
 * avatar when element 84 fires, except on the player's own entry. setPage must run before the cell
 * is drawn or copied.
 */
package village.flowerrank;

import app.dialog.TileCell;

import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;

import app.model3.RewardInfo;
import app.model3.PlayerInfo;

import app.mathutil.Text;
import app.mathutil.Rect;
import app.mathutil.Canvas2;

import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.layout2.LayoutNode;

import app.ui.menu2.TipPopup;

import app.config.image.ImageRef;

import engine.Actor;

public final class FlowerRankPage extends TileCell {

    public TextureElement rankLabel;
    public LayoutNode page;
    public UiCache scene;
    public RewardInfo data;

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
        drawChildren(this, canvas);

        page.posX = (short)originX(this);
        page.posY = (short)originY(this);
        page.width2 = (short)screenX;
        page.height2 = (short)screenY;
        page.alpha = Canvas2.blend(opacity, pointerState);

        page.draw(canvas);
    }

    @Override
    public void runTasks() {
        // renderFrame returns the layout element that fired; 84 is the avatar element that onShow
        // fills.
        int action = page.renderFrame();

        switch(action) {
            case 84: {
                // pageIndex is compared with the player's userId, so the popup never opens on
                // one's own row.
                if(game.player.userId != data.pageIndex) {
                    // 弹出玩家信息框。

                    PlayerInfo user = new PlayerInfo();
                    // The popup's PlayerInfo is built from the entry: pageIndex as the user id,
                    // rewardName as the name, rewardIcon as the avatar, and total, turned into
                    // text, as the server id.
                    user.userId = data.pageIndex;
                    user.userName = data.rewardName;
                    user.avatar = data.rewardIcon;
                    user.serverId = Text.valueOf(data.total);

                    // The popup is anchored on the avatar element's rectangle.
                    Rect query_rect = page.computeRect(84);

                    new TipPopup().showAt(user, query_rect.x, query_rect.y, query_rect.width, query_rect.height, 4);
                }
            } break;
            default:break;
        }

        layoutChildren(this);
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
        // The new row gets its own layout copy, sized by setPage.
        LayoutNode page_copy = page.createCopy();

        FlowerRankPage c = new FlowerRankPage();
        c.setPage(page_copy);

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

        rankLabel = (TextureElement)page.findById(84);

        // The image cache is asked for rewardIcon together with the element's current image, and
        // the result replaces that image.
        ImageRef x = game.imageCache.fetch(data.rewardIcon, rankLabel.image);

        rankLabel.image = x.getImage();

        TiledImageLayer c2 = (TiledImageLayer)page.findById(83);

        c2.image = data.rewardName;

        TiledImageLayer c3 = (TiledImageLayer)page.findById(82);

        // Shows pageSize, the same value the comparator sorts on.
        c3.image = Text.valueOf(data.pageSize);

    }

    @Override
    public void onHide() {

    }

    @Override
    public void setItem(Actor item) {
        this.data = (RewardInfo)item;
    }

    /**
     * Stamps resource 78 on the layout and sizes the cell from the layout's width2 and height2.
     */
    public void setPage(LayoutNode page) {

        this.page = page;
        this.page.resourceId = 78;
        this.page.hasPendingTasks();

        this.screenX = this.page.width2;
        this.screenY = this.page.height2;
    }
}
