/*
 * Runs the ladder opponent screen as a two-mode state machine driven from runTasks. Mode 0
 * rebuilds the three-column opponent grid, the two reward scroll lists and the rank, avatar and
 * points elements from host.ladder. It then handles the layout's frame results: 7 sends an attack,
 * 8 checks tickets and stamina before moving to mode 1, and 61 fades the panel out. Mode 1 sends a
 * ladder search and waits until LadderPacketHandler sets pendingMode back to 0 on a successful
 * 11101 reply, so the screen rebuilds on the next frame. pendingMode starts at 0, so the first
 * frame builds the screen.
 */
package app.ladder;

import app.anim.FadeAction;
import app.arena.ranking.NameLookup;
import app.battle.screen.FormationScreen;
import app.config.GameState;
import app.config.NameResolver;
import app.config.AppState;
import app.dialog.MatchScreen;
import app.dialog.ScrollList;
import app.dialog.PanelView;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TextureElement;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model3.BattleState;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;
import village.request.VillageRequests;

// 天梯对手界面。
public final class LadderMainPanel extends Group {
    // The mode the next frame switches to (-1 none) and the current one.
    public int pendingMode = 0;
    public int currentMode = -1;


    // ====== 对象引用 ======

    public UiCache background;

    public LayoutNode uiRoot;

    public ScrollList leftPanel;

    public ScrollList rightPanel;

    public Listener mainUi;

    public PanelView map = null;

    /**
     * Allocated once in the constructor; each mode-0 rebuild clears and refills it, then copies it
     * into map's items.
     */
    public ObjectList opponents = null;

    public LadderMainPanel() {
        bounds = new Text("LadderOpponentForm");
        opponents = new ObjectList();
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        background.clear();
        Group.updateChildren(this);

        // mainUi is notified after every child update, not only when the mode changes.
        if (mainUi != null) {
            mainUi.onComplete(null);
        }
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
        uiRoot.posX = (short) Widget.originX(this);
        uiRoot.posY = (short) Widget.originY(this);
        int a = pointerState;
        uiRoot.alpha = Canvas2.blend(opacity, a);
        uiRoot.draw(canvas);

        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        // A pending mode is consumed once. It becomes currentMode and pendingMode goes back to -1,
        // so the rebuild or search runs on one frame only.
        if (pendingMode != -1) {
            currentMode = pendingMode;
            pendingMode = -1;
            switch (currentMode) {
                case 0: {
                    // History entries are placed by slot, not by list position. Entry i goes to
                    // FormationScreen.slotForIndex(i), and a null entry leaves a null cell that
                    // LadderOpponentPanel draws as an empty slot.
                    int size = host.ladder.detail.history.size();
                    opponents.clear();
                    // setSize runs before the set calls, so every index from slotForIndex must
                    // stay below size.
                    opponents.setSize(size);
                    for (int i = 0; i < size; ++i) {
                        BattleState hold = (BattleState) host.ladder.detail.history.get(i);
                        // Server order is remapped to grid slots; each run of three cells is then
                        // mirrored (its ends swapped), so the list length is expected to be a multiple of three.
                        int index = FormationScreen.slotForIndex(i);
                        if (hold == null) {
                            opponents.set(index, null);
                        } else {
                            opponents.set(index, hold.hero);
                        }
                    }
                    for (int i = 0; i < size; i += 3) {
                        opponents.swap(i, i + 2);
                    }

                    // 格位数据相关。
                    LadderOpponentPanel ui = new LadderOpponentPanel();
                    // A template cell is built from screen 38. bindLayout takes its width and
                    // height (screenX, screenY) from the layout, and they size the grid below.
                    ui.uiCache = ui.host.createUiCache();
                    ui.uiCache.loadScreen(38, -1);
                    ui.bindLayout(ui.uiCache.createView(38));

                    Rect rect = uiRoot.computeRect(6);
                    ObjectList anchors = new ObjectList();
                    // Gaps split the leftover space into four equal parts around three cells per
                    // axis. A 300-wide rect with 80-wide cells gives (300 - 240) / 4 = 15, so
                    // columns start at x 15, 110 and 205 and the last ends at 285. Rows use the
                    // same formula, so the spacing assumes at most three rows.
                    int rowGap = (rect.height - 3 * ui.screenY) / 4;
                    int columnGap = (rect.width - 3 * ui.screenX) / 4;
                    int cellCount = opponents.size();
                    for (int i = 0; i < cellCount; ++i) {
                        Rect r = new Rect();
                        anchors.add(r);
                        // Anchors are relative to map, whose bounds are set to rect below, so
                        // rect.x and rect.y are not added here.
                        r.x = columnGap + (i % 3) * (ui.screenX + columnGap);
                        r.y = rowGap + (i / 3) * (ui.screenY + rowGap);
                        r.width = ui.screenX;
                        r.height = ui.screenY;
                    }
                    // map is created on the first rebuild only; later rebuilds keep the widget and
                    // only replace its items.
                    if (map == null) {
                        ObjectList list = new ObjectList();
                        map = new PanelView();
                        PanelView.setup(map, list, ui, null, anchors);
                        Widget.setBounds(map, rect.x, rect.y, rect.width, rect.height);
                        Group.addChild(this, map, null);
                    }
                    map.items.clear();
                    map.items.addAll(opponents);

                    // 左右界面相关。
                    if (leftPanel == null) {
                        // Both reward lists are created once, each with a ChargePanel row template
                        // and bounded by layout rects 39 and 40. They are refilled on every
                        // rebuild: gold rewards on the left, exStone rewards on the right.
                        Rect r2 = uiRoot.computeRect(39);
                        ObjectList list = new ObjectList();
                        ChargePanel s = new ChargePanel();
                        s.init();
                        leftPanel = new ScrollList();
                        ScrollList.init(leftPanel, false, list, s, null);
                        leftPanel.scrollPos = 0;
                        leftPanel.spacing = 0;
                        Widget.setBounds(leftPanel, r2.x, r2.y, r2.width, r2.height);
                        Group.addChild(this, leftPanel, null);
                    }
                    leftPanel.adapter.clear();
                    leftPanel.adapter.addAll(host.ladder.rewardLists.gold);

                    if (rightPanel == null) {
                        Rect r2 = uiRoot.computeRect(40);
                        ObjectList list = new ObjectList();
                        ChargePanel s = new ChargePanel();
                        s.init();
                        rightPanel = new ScrollList();
                        ScrollList.init(rightPanel, false, list, s, null);
                        rightPanel.scrollPos = 0;
                        rightPanel.spacing = 0;
                        Widget.setBounds(rightPanel, r2.x, r2.y, r2.width, r2.height);
                        Group.addChild(this, rightPanel, null);
                    }
                    rightPanel.adapter.clear();
                    rightPanel.adapter.addAll(host.ladder.rewardLists.exStone);

                    // Element ids 14, 15, 13, 33 and 88 are looked up in the main layout. Each
                    // cast must match that element's type, or a ClassCastException is thrown.
                    TextureElement sprite = (TextureElement) uiRoot.findById(14);
                    sprite.image = host.imageCache.fetch(host.ladder.detail.rewardPool, sprite.image).getImage();

                    ((TiledImageLayer) uiRoot.findById(15)).image = host.ladder.detail.avatar;

                    ((TiledImageLayer) uiRoot.findById(13)).image = Text.valueOf(host.ladder.detail.rank);

                    TextLayer text = (TextLayer) uiRoot.findById(33);
                    text.size = -1;
                    text.setShiftedText(Text.valueOf(host.ladder.maxCount), '0');

                    Text power = Text.valueOf(host.ladder.detail.points);
                    text = (TextLayer) uiRoot.findById(88);
                    text.size = -1;
                    text.setShiftedText(power, '0');
                    break;
                }
                case 1: {
                    // Mode 1 only sends the search. currentMode stays 1 afterwards, so the frame
                    // switch below ignores the layout until the reply handler sets pendingMode to
                    // 0.
                    LadderPacketHandler handler = new LadderPacketHandler();
                    handler.panel = this;
                    VillageRequests requests = host.session.lotteryModule;
                    VillageRequests.requestLadderSearch(handler);
                    break;
                }
            }
        }

        switch (currentMode) {
            case 0: {
                // renderFrame is only called in mode 0, so while a search is waiting the layout is
                // neither advanced nor checked for results.
                switch (uiRoot.renderFrame()) {
                    case 7: {
                        host.sound.play(0);
                        LadderPacketHandler handler = new LadderPacketHandler();
                        handler.panel = this;
                        VillageRequests requests = host.session.lotteryModule;
                        // oppuId and oppsId come from the ladder detail, and isNPC is added only
                        // when npcFlag is non-null. The request carries code 11102, which
                        // LadderPacketHandler handles by parsing the ladder state and any battle
                        // result.
                        int targetId = host.ladder.detail.targetId;
                        int targetSlot = host.ladder.detail.targetSlot;
                        GameState state = GameState.getInstance();
                        Text module = new Text("villagecp");
                        Text controller = new Text("ladder");
                        Text action = new Text("attack");
                        AppState config = AppState.getInstance();
                        JsonObject params = new JsonObject();
                        Text key = new Text();
                        key.value = "oppuId";
                        params.put(key, targetId);
                        key.value = "oppsId";
                        params.put(key, targetSlot);
                        if (state.ladder.npcFlag != null) {
                            key.value = "isNPC";
                            params.put(key, state.ladder.npcFlag);
                        }
                        state.session.send(config.baseUrl, module, controller, action, 11102, params, true, true, true, handler);
                        break;
                    }
                    case 8: {
                        host.sound.play(0);
                        // The checks run in order. No tickets shows name 43158. Tickets with
                        // stamina below maxCount shows name 22066, e.g. ticketCount 1, stamina 3,
                        // maxCount 5. Otherwise mode 1 starts a search.
                        if (host.ladder.ticketCount > 0) {
                            if (host.ladder.stamina >= host.ladder.maxCount) {
                                pendingMode = 1;
                            } else {
                                Text text = NameResolver.nameOf(22066);
                                (new MatchScreen()).castSpell(text, 6, 1, null);
                            }
                        } else {
                            Text err = NameLookup.getName(43158);
                            (new MatchScreen()).castSpell(err, 6, 1, null);
                        }
                        break;
                    }
                    case 61: {
                        host.sound.play(0);
                        // Frame 61 uses the same fade-out that follows a dispatched battle result.
                        showBattle();
                        break;
                    }
                }
                break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget widget, Action action) {
        Group.removeChild(this, widget, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * This fade-out is shared: LadderPacketHandler calls it after dispatching a battle result, and
     * frame 61 calls it directly.
     */
    public final void showBattle() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);

        app.dialog.DialogManager.show(this, fade);
    }
}
