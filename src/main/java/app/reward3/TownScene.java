/*
 * Builds and runs the town screen that lists the treasure maps allowed by the current activity.
 * buildItemList must be called once after construction: it loads the layout, finds the labels and
 * button, filters and sorts the maps into ItemSlots, and places a ScrollList of ItemIconScene
 * cells, wired to step-1 and step-2 handlers, in element 43's area. Each frame, runTasks refreshes
 * pending from the treasure cooldown and handles the mode toggle, the clear-cooldown button and
 * closing, while draw shows the countdown and the remaining entries. update clears the UiCache and
 * pops the pakCache layer that the constructor created and pushed.
 */
package app.reward3;

import app.anim.FadeAction;
import app.village.data2.ActivityState;
import app.manor.net.ManorRequests;
import app.treasure.MapData;
import app.treasure.TreasureNames;
import app.config.GameState;
import app.config.NameResolver;
import app.dialog.GameDialog;
import app.dialog.ScrollList;
import app.layout2.GroupElement;
import app.layout2.LayoutNode;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.HeatList;
import app.mathutil.Canvas2;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class TownScene extends Group {
    public LayoutNode scene;
    public UiCache display;
    public ScrollList grid;
    /**
     * Cooldown left, refreshed from treasure.cooldown() at each runTasks; TownActionHandler only
     * lets a map be entered when this is negative.
     */
    public int pending;
    public TiledImageLayer timeLabel;
    public TiledImageLayer countLabel;
    public GroupElement button;
    public int pendingReward;  // 大于零时由 update() 交给 onSelect
    /**
     * Set to null by buildItemList; update passes it a HeatList holding pendingReward.
     */
    public Listener onSelect;

    public TownScene() {
        GameState ctx = GameState.getInstance();
        ctx.pakCache.pushLayer();
        display = ctx.createUiCache();
        // Each new town scene starts in play mode.
        ctx.treasure.editMode = false;
    }

    @Override
    public final Widget findChild(Text name, boolean restart) {
        return null;
    }

    @Override
    public final Rect findById(int compId) {
        // Needs buildItemList to have set scene.
        return scene.computeRect(compId);
    }

    @Override
    public final void update() {
        if (pendingReward > 0) {
            if (onSelect != null) {
                HeatList item = new HeatList();
                item.value = pendingReward;
                onSelect.onComplete(item);
            }
        }
        display.clear();
        Group.updateChildren(this);
        // Pops the pakCache layer pushed in the constructor.
        game.pakCache.popLayer();
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Updated before renderFrame so the handlers and draw see this frame's cooldown.
        pending = game.treasure.cooldown();
        int act = scene.renderFrame();

        switch (act) {
            case 53: {
                // Flips between edit and play mode; TownActionHandler step 1 opens the map
                // settings in edit mode and the map itself otherwise.
                game.treasure.editMode = MathUtil.invert(game.treasure.editMode);
                TiledImageLayer mode = (TiledImageLayer) scene.findById(53);
                if (game.treasure.editMode) {
                    mode.image = new Text("编辑模式");
                } else {
                    mode.image = new Text("游戏模式");
                }
            }
            break;


            case 61: {
                // The clear-cooldown dialog only opens when isManorStale() is false; otherwise the
                // manor is refreshed and the dialog skipped.
                if (!game.isManorStale()) {
                    game.sound.play(0);
                    TownActionHandler handler = new TownActionHandler();
                    handler.configure(this, 0);
                    Text title = NameResolver.nameOf(22095);
                    Text desc = NameResolver.nameOf(22093);
                    // The dialog text shows the gold cost of the current pending cooldown;
                    // confirming runs the step-0 handler.
                    Text numText = Text.valueOf(game.treasure.clearCost(pending));
                    Text text = desc.replace(game.placeholder0, numText);
                    GameDialog tip = new GameDialog();
                    tip.showWithListeners(title, text, 6, handler, null);
                } else {
                    game.sound.play(13);
                    ManorRequests world = game.session.buildingModule;
                    ManorRequests.refreshManor();
                }
            }
            break;
            case 62:
                game.sound.play(0);
                // Action 62 fades out and closes the town screen.
                openMenu();
                break;

        }
        Group.dispatchInput(this);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        scene.posX = (short) Widget.originX(this);
        scene.posY = (short) Widget.originY(this);
        scene.alpha = Canvas2.blend(opacity, pointerState);
        int total;
        // The countdown and the clear button only show while a cooldown runs and entries remain;
        // for example, total 3 with 3 used hides both even during a cooldown.
        if (pending > 0) {
            total = game.treasure.getTreasureTimes();
            total -= game.treasure.getEnterTimes();
            if (total <= 0) {
                countLabel.visible = false;
                button.visible = false;
            } else {
                countLabel.visible = true;
                button.visible = true;
                countLabel.image = Text.formatTime(pending, 1, 3);
            }
        } else {
            countLabel.visible = false;
            button.visible = false;
        }
        total = game.treasure.getTreasureTimes();
        int use = game.treasure.getEnterTimes();
        Text title = TreasureNames.getNameById(536163);
        // Remaining entries are clamped to 0..total; for example, total 3 with 5 used shows 0.
        Text numText = Text.valueOf(MathUtil.clamp((total - use), 0, total));
        numText = title.replace(game.placeholder0, numText);
        timeLabel.image = numText;
        scene.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void buildItemList() {
        onSelect = null;
        // Resource 51 of screen 106 is the town layout; the icon cells use resource 53 of the same
        // screen.
        display.loadScreen(106, -1);
        scene = display.createView(106);
        scene.resourceId = 51;
        scene.setBounds(0, 0, screenX, screenY);
        hovered = true;
        TiledImageLayer mode = (TiledImageLayer) scene.findById(53);
        mode.visible = false;
        timeLabel = (TiledImageLayer) scene.findById(63);
        countLabel = (TiledImageLayer) scene.findById(60);
        button = (GroupElement) scene.findById(61);
        // Element 43's rectangle is the area the list is fitted into.
        Rect bounds = scene.computeRect(43);
        int total = game.treasure.mapData.views.size();
        ObjectList list = new ObjectList();

        // only maps listed by the current activity are offered
        int index;
        MapData item;
        for (index = 0; index < total; index++) {
            item = (MapData) game.treasure.mapData.getView(index);
            ActivityState sp = game.activityConfig.activityState;
            int id = item.id;
            // Linear search of the activity's id list for each map; maps not found are left out.
            int count2 = sp.data.values.length;
            boolean find = false;

            for (int i = 0; i < count2; i++) {
                int d = sp.data.get(i);
                if (d == id) {
                    find = true;
                    break;
                }
            }
            if (find) {
                ItemSlot slot = new ItemSlot();
                slot.item = item;
                slot.selected = false;
                list.add(slot);
            }
        }

        // Sorted with RewardComparator before the list is built, so the display order follows it.
        ViewSorter.sort(list, new RewardComparator(), false);

        // Step 1 becomes the cell's action 89 listener and step 2 its action 90 listener.
        TownActionHandler actV = new TownActionHandler();
        actV.configure(this, 1);
        TownActionHandler actD = new TownActionHandler();
        actD.configure(this, 2);

        ItemIconScene iconScene = new ItemIconScene();
        // The template cell gets its own UiCache; copies made by newCell do not.
        iconScene.display = iconScene.game.createUiCache();
        iconScene.display.loadScreen(106, -1);
        LayoutNode iconView = iconScene.display.createView(106);
        iconScene.bindScene(iconView, actV, actD);

        grid = new ScrollList();
        ScrollList.init(grid, true, list, iconScene, null);
        grid.scrollPos = 0;
        grid.spacing = 6;
        grid.resizeToContent();
        total = grid.screenX;
        index = bounds.width;
        // The list is no wider than the area and is centred in it: content 300 wide in an area 400
        // wide starts 50 in, and content 500 wide is cut to 400 at offset 0.
        if (total > index) {
            total = index;
        }
        index = (index - total) / 2;
        Widget.setBounds(grid, bounds.x + index, bounds.y, total, bounds.height);
        Group.addChild(this, grid, null);
        grid.selectedIndex = 0;
        FadeAction fade = new FadeAction();
        // Fades the scene in from 0 to 255 over 6 as it begins interaction at full-screen size.
        FadeAction.start(fade, this, false, 6, 0, 255);
        Widget.beginInteraction(this, fade, 0, 0, this.screenX, this.screenY);
    }


    public final void openMenu() {
        FadeAction fade = new FadeAction();
        // Fades from 255 to 0 and hands the scene, with that fade, to DialogManager.show.
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }
}
