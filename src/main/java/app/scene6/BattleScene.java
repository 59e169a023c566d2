/*
 * Tabbed screen that shows one of three quest list panels, picked by the status control. The
 * constructor pushes a pak cache layer and creates a UiCache; update later clears that cache and
 * pops the layer. Each frame, runTasks lays out the children, points the guide hint at the first
 * quest with a pending action, handles frame events and sizes the focused panel.
 * updateFocusFromStatus swaps which panel is the focused child. It builds each panel the first
 * time its tab is chosen and reuses that panel afterwards.
 */
package app.scene6;

import app.anim.FadeAction;
import app.condition.ConfigStringLookup;

import app.dialog.PagedList;
import app.dialog.ScrollList;

import app.layout2.LayoutNode;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;

import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class BattleScene extends Group {

    public PagedList status;

    public ScrollList normalPanel;
    public ScrollList rarePanel;
    public ScrollList specialPanel;

    public int limit;
    public Widget focus;
    public UiCache renderer;
    public LayoutNode frame;
    public Listener listener;
    public Rect origin;

    public BattleScene() {
        focus = (Widget) BattleScene.PLACEHOLDER;
        game.pakCache.pushLayer();
        bounds = game.sceneBounds;
        renderer = game.createUiCache();

        // The message is reset when the guide is not initialized, or when it is initialized but
        // not enabled. With an enabled guide the current message is left alone.
        if (!game.guide.initialized) {
            game.messageTimer = 0;
            game.message = ConfigStringLookup.lookupConfig(518108);
        } else if (!game.guide.enabled) {
            game.messageTimer = 0;
            game.message = ConfigStringLookup.lookupConfig(518108);
        }
    }

    /**
     * Detaches the current focus unless it is already widget. Returns false only when widget is
     * already the focus, so callers skip adding it again. With no focus, or with a different focus
     * that gets removed, it returns true, and focus is null afterwards.
     */
    private boolean releaseFocus(Widget widget) {
        boolean changed = true;

        if (focus != null) {
            if (focus != widget) {
                Group.removeChild(this, focus, null);
                focus = null;
            } else {
                changed = false;
            }
        }

        return changed;
    }

    @Override
    public final Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * Every panel that has been built is updated, even one that is not in focus. The pak layer pop
     * balances the push made in the constructor, and the listener is notified last with a null
     * actor.
     */
    @Override
    public final void update() {
        if (normalPanel != null) {
            normalPanel.update();
        }

        if (rarePanel != null) {
            rarePanel.update();
        }

        if (specialPanel != null) {
            specialPanel.update();
        }

        renderer.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();

        if (listener != null) {
            listener.onComplete(null);
        }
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
    public final void draw(Canvas2 canvas) {
        // The frame node is moved to the widget's origin and given the blended alpha each frame
        // before it draws, and the children are drawn on top of it.
        int alpha = Canvas2.blend(opacity, pointerState);

        frame.posX = (short) Widget.originX(this);
        frame.posY = (short) Widget.originY(this);
        frame.alpha = alpha;
        frame.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);

        if (normalPanel != null) {
            if (game.guideReady) {
                int count = normalPanel.children.size();

                if (count > 0) {
                    // Point a hint at the first quest that has a pending action.
                    for (int i = 0; i < count; i++) {
                        // Every row of the normal panel is cast to MapScene. The hint uses that
                        // row's rect for id 5, and the loop stops at the first row that matches.
                        MapScene map = (MapScene) normalPanel.children.get(i);

                        if (map.model.hasPendingAction()) {
                            Rect rect = map.findById(5);
                            Text text = ConfigStringLookup.lookupConfig(518119);
                            game.setPendingDialog(rect, 4, text);
                            break;
                        }
                    }
                }
            }
        }

        // Frame event 44 plays sound 0 and opens the fade popup; every other result is ignored.
        switch (frame.renderFrame()) {
            case 44:
                game.sound.play(0);
                showPopup();
                break;
            default:
                break;
        }

        Rect rect = frame.computeRect(20);

        // The status width follows rect 20 of the frame only while that width is below limit. For
        // example, with limit 300 a width of 280 is applied and a width of 320 is not.
        if (rect.width < limit) {
            status.width = rect.width;
        }

        // The focused panel is placed at origin and resized to frame rect 6 on every frame.
        if (focus != null) {
            Rect sized = frame.computeRect(6);
            Widget.setBounds(focus, origin.x, origin.y, sized.width, sized.height);
        }

        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Starts a fade on this scene with the arguments 6, 255 and 0, then hands it to DialogManager.
     * MapScene rows also call this through the screen tree.
     */
    public final void showPopup() {
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, this, true, 6, 255, 0);
        app.dialog.DialogManager.show(this, fade);
    }

    /**
     * Tab 0 shows guide entries with a kind 2 row template, tab 1 shows activeEntries with kind 1,
     * and tab 2 shows pausedEntries with kind 4. Any other index changes nothing. A panel is built
     * only while its field is null, so a later visit reuses it as it was left. Picking the tab
     * that is already focused adds nothing.
     */
    public final void updateFocusFromStatus() {
        switch (status.selectedIndex) {
            case 0:
                if (releaseFocus(normalPanel)) {
                    if (normalPanel == null) {
                        ObjectList normalItems = game.guide.entries;
                        MapScene map = new MapScene();
                        map.load(2);
                        // Each panel is set up the same way: clamp is false before init, then
                        // scrollPos is reset to 0 and spacing is set to 2.
                        normalPanel = new ScrollList();
                        normalPanel.clamp = false;
                        ScrollList.init(normalPanel, false, normalItems, map, null);
                        normalPanel.scrollPos = 0;
                        normalPanel.spacing = 2;
                    }
                    focus = normalPanel;
                    Group.addChild(this, focus, null);
                }
                break;
            case 1:
                if (releaseFocus(rarePanel)) {
                    if (rarePanel == null) {
                        ObjectList rareItems = game.guide.activeEntries;
                        MapScene map = new MapScene();
                        map.load(1);
                        rarePanel = new ScrollList();
                        rarePanel.clamp = false;
                        ScrollList.init(rarePanel, false, rareItems, map, null);
                        rarePanel.scrollPos = 0;
                        rarePanel.spacing = 2;
                    }
                    focus = rarePanel;
                    Group.addChild(this, focus, null);
                }
                break;
            case 2:
                if (releaseFocus(specialPanel)) {
                    if (specialPanel == null) {
                        ObjectList specialItems = game.guide.pausedEntries;
                        MapScene map = new MapScene();
                        map.load(4);
                        specialPanel = new ScrollList();
                        specialPanel.clamp = false;
                        ScrollList.init(specialPanel, false, specialItems, map, null);
                        specialPanel.scrollPos = 0;
                        specialPanel.spacing = 2;
                    }
                    focus = specialPanel;
                    Group.addChild(this, focus, null);
                    break;
                }
            default:
                break;
        }
    }
}
