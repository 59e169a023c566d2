/*
 * A list cell that draws one RingMember through its own LayoutNode and handles that row's buttons.
 * newCell clones the layout and binds it to a fresh cell, and bindScene stores the layout and its
 * size. onShow looks up the child elements by id. runTasks then sets their visibility and label
 * from the bound data and acts on the code returned by renderFrame. bindScene, setItem and onShow
 * must all run before runTasks, since it reads matchData and the looked-up elements.
 */
package app.arena.ui2;

import app.config.NameResolver;
import app.dialog.MatchScreen;
import app.dialog.TileCell;
import app.layout2.AnimatedLayer;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.DateTime;
import engine.Actor;
import app.session2.RingMember;
import app.session2.WeddingManager;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import m.aw.wedding.WeddingRequests;

//  比武大会对阵信息单元格
public final class ArenaMatchPage extends TileCell {

    //  比赛数据
    public RingMember matchData;
    //  根节点
    public LayoutNode screenLayout;
    public UiCache ticker;
    /**
     * Starts as the current screen cast to WeddingPreviewScreen; bindScene replaces it with the
     * screen passed in.
     */
    public WeddingPreviewScreen game = (WeddingPreviewScreen)ArenaMatchPage.currentScreen;
    public GroupElement modeButtonA;
    public GroupElement modeButtonB;
    public GroupElement modeButtonC;
    //  文本表达标签
    public AnimatedLayer expressionLabel;
    public GroupElement hintButton;
    //  锁定图层
    public TiledImageLayer lockPanel;

    @Override
    public final Widget findChild(Text id, boolean recursive) { return Group.findChildAt(this, id, recursive); }

    @Override
    public final Rect findById(int id) { return null; }

    @Override
    public final void update() { if (ticker != null) ticker.clear(); Group.updateChildren(this); }

    @Override
    public final void queueTask(Action w) { Widget.addTask(this, w); }

    @Override
    public final void addChild(Widget w, Action args) { Group.addChild(this, w, args); }

    //  绑定布局
    public final void bindScene(WeddingPreviewScreen game, LayoutNode layout) {
        this.game = game;
        screenLayout = layout;
        screenLayout.resourceId = 8;
        //  构建布局
        screenLayout.hasPendingTasks();
        // The layout's width2 and height2 become this cell's screenX and screenY, which draw
        // writes back to the layout each frame.
        screenX = screenLayout.width2;
        screenY = screenLayout.height2;
    }

    @Override
    public final boolean isTappable() { return false; }

    @Override
    public final void draw(Canvas2 canvas) {
        // Each frame the layout is moved to this cell's origin and given its size, plus an alpha
        // blended from opacity and pointer state, before it draws. The layout therefore follows
        // the cell when the cell moves.
        screenLayout.posX = (short)Widget.originX(this);
        screenLayout.posY = (short)Widget.originY(this);
        screenLayout.width2 = (short)screenX;
        screenLayout.height2 = (short)screenY;
        screenLayout.alpha = Canvas2.blend(opacity, pointerState);
        screenLayout.draw(canvas);
    }

    @Override
    public final void onLayout(Canvas2 canvas, int w, int h) { }

    @Override
    public final void setItem(Actor a) { matchData = (RingMember)a; }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        //  根据比赛状态切换三个图标的显示
        switch (matchData.waitSize) {
            case 0: {
                modeButtonA.visible = true;
                modeButtonB.visible = false;
                modeButtonC.visible = false;
                break;
            }
            case 1: {
                modeButtonA.visible = false;
                modeButtonB.visible = true;
                modeButtonC.visible = false;
                break;
            }
            case 2: {
                modeButtonA.visible = false;
                modeButtonB.visible = false;
                modeButtonC.visible = true;
                break;
            }
        }
        //  根据两个时间构建文本表达
        DateTime dates = WeddingManager.createRingList(matchData.waitSendTime);
        DateTime dateTimes = WeddingManager.createRingList(matchData.waitEnterTime);
        Text dateStr = dates.timeString();
        Text datetimeStr = dateTimes.timeString();
        // The label reads userName&userName2|start~end, with both times taken from waitSendTime
        // and waitEnterTime and formatted by timeString.
        Text expr = matchData.userName.append("&").append(matchData.userName2).append("|").append(dateStr).append("~").append(datetimeStr);
        expressionLabel.name = expr;
        // Hint and lock are hidden first and shown again only when the condition below holds, so a
        // reused cell never keeps the previous row's state.
        hintButton.visible = false;
        lockPanel.visible = false;
        //  未标记且当前玩家不在对阵双方中时才显示
        if (!matchData.marked && matchData.userId != host.player.userId && matchData.userId2 != host.player.userId) {
            hintButton.visible = true;
            lockPanel.visible = true;
        }
        //  处理按钮点击
        int code = screenLayout.renderFrame();
        switch (code) {
            //  关闭当前界面并打开对应的子界面
            case 28: {
                game.sendUpdate();
                WeddingScreen.openSubscreen(matchData.chatId);
                break;
            }
            //  银币不足时提示，否则发起请求
            case 27: {
                // The join request is sent only when the player's money is at least joinCost.
                // Otherwise dialog text 22066 is shown and nothing is sent. RewardClaimer gets the
                // response with groupIndex set to the same chatId, so it can mark that entry done.
                if (host.player.getMoney() < host.weddingManager.joinCost) {
                    MatchScreen dialog = new MatchScreen();
                    Text text = NameResolver.nameOf(22066);
                    dialog.castSpell(text, 6, 1, null);
                } else {
                    RewardClaimer confirmDialog = new RewardClaimer();
                    confirmDialog.game = game;
                    confirmDialog.groupIndex = matchData.chatId;
                    WeddingRequests.requestJoinWedding(matchData.chatId, confirmDialog);
                }
                break;
            }
        }
        // Input is dispatched to the children after this frame's button code has been handled.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget w, Action args) { Group.removeChild(this, w, args); }

    @Override
    public final boolean hasPendingTasks() { return Widget.hasPending(this); }

    @Override
    public final Actor getItem() { return matchData; }

    @Override
    public final TileCell newCell() {
        // Each new cell gets its own copy of the layout, so cells do not share element state, and
        // it is bound to this cell's screen.
        LayoutNode layout = screenLayout.createCopy();
        ArenaMatchPage item = new ArenaMatchPage();
        item.bindScene(game, layout);
        return item;
    }

    @Override
    public final void onHide() { ready = false; }

    @Override
    public final void onShow() {
        ready = true;
        // Element ids 27 and 29 to 33 are looked up on each show and cached in the fields that
        // runTasks uses.
        modeButtonA = (GroupElement)screenLayout.findById(30);
        modeButtonB = (GroupElement)screenLayout.findById(31);
        modeButtonC = (GroupElement)screenLayout.findById(32);
        expressionLabel = (AnimatedLayer)screenLayout.findById(29);
        hintButton = (GroupElement)screenLayout.findById(27);
        lockPanel = (TiledImageLayer)screenLayout.findById(33);
    }
}
