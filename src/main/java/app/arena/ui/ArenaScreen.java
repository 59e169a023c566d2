/*
 * Shows hunt entries of types 101 to 107 in a paged grid with eight tabs: tab 0 lists them all and
 * tabs 1 to 7 one type each, 101 to 107. The first runTasks call loads layout screen 104, sorts
 * and buckets the pet data entries and shows tab 0; each call after that turns pages on the
 * panel's codes and maps touches on the tab strip to stoneLevel, which makes refreshSlot swap
 * grids. Each tab's GridView is built on first use and cached in its slot field, and current is
 * the one attached as a child.
 */
package app.arena.ui;

import engine.Actor;
import app.arena.messages.HuntTextBase;
import app.dialog.GridView;
import app.layout2.IndexedElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Platform2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.RowColumnComparator;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class ArenaScreen extends Scene
{
    // ==== fields ====
    public LayoutNode     panel;
    /**
     * Rect of layout element 6, captured once at load; the grid is placed at its x and y each
     * frame, while width and height are read again.
     */
    public Rect           origin;
    /**
     * UI cache made in runTasks from which the panel is created; update clears it.
     */
    public UiCache        stage;
    /**
     * Guards the one-time load in runTasks; set right after loading starts and not reset here.
     */
    public boolean        loaded;
    /**
     * Selected tab row, 0 to 7; it starts at 0, so the first refreshSlot shows slot0 with
     * allItems.
     */
    public int            stoneLevel;
    /**
     * Layout element 12, which draw fills with the page counter of the current grid.
     */
    public TextLayer      statusText;

    // Tab views, one per category
    public GridView       slot0;
    public GridView       slot1;
    public GridView       slot2;
    public GridView       slot3;
    public GridView       slot4;
    public GridView       slot5;
    public GridView       slot6;
    public GridView       slot7;
    /**
     * The grid now attached as a child, or null; refreshSlot keeps at most one slot grid attached
     * at a time.
     */
    public GridView current = (GridView)ArenaScreen.pn;

    // Item lists (8 categories)
    public ObjectList allItems = null;
    /**
     * Lists 101 to 107 hold the entries whose type matches the suffix, while allItems holds every
     * entry of those types in sorted order.
     */
    public ObjectList items101 = null;
    public ObjectList items102 = null;
    public ObjectList items103 = null;
    public ObjectList items104 = null;
    public ObjectList items105 = null;
    public ObjectList items106 = null;
    public ObjectList items107 = null;

    // ==== overrides ====

    @Override
    public final Widget findChild(Text text, boolean includeSelf)
    {
        return Group.findChildAt(this, text, includeSelf);
    }

    @Override
    public final Rect findById(int id)
    {
        return null;
    }

    @Override
    public final void update()
    {
        // Every built grid is updated, not only current, so cached tabs not on screen are updated
        // as well.
        if (slot0 != null) {
            slot0.update();
        }
        if (slot1 != null) {
            slot1.update();
        }
        if (slot2 != null) {
            slot2.update();
        }
        if (slot3 != null) {
            slot3.update();
        }
        if (slot4 != null) {
            slot4.update();
        }
        if (slot5 != null) {
            slot5.update();
        }
        if (slot6 != null) {
            slot6.update();
        }
        if (slot7 != null) {
            slot7.update();
        }
        // Clears the stage and pops a pak cache layer; runTasks is where the stage is created and
        // a layer pushed.
        stage.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action task)
    {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action listener)
    {
        Group.addChild(this, child, listener);
    }

    @Override
    public final void draw(Canvas2 canvas)
    {
        panel.draw(canvas);

        // update page text
        if (current != null) {
            GridView grid = current;
            // pageIndex counts from 0 and is shown from 1, e.g. pageIndex 0 with pageCount 3 gives
            // "1:=:3".
            Text text = new Text("").append(grid.pageIndex + 1).append(":=:").append(grid.pageCount);
            statusText.setShiftedText(text, '0');
        }
        // Children are drawn after the panel and page text, so the grid appears on top of them.
        Group.drawChildren(this, canvas);
    }

    @Override
    public final void setContent(Actor actor)
    {
    }

    @Override
    public final void runTasks()
    {
        // Runs once: loads the layout, builds the item lists and shows the first tab.
        if (!loaded) {
            Platform2.startLoading();
            loaded = true;
            game.pakCache.pushLayer();
            stage = game.createUiCache();
            stage.loadScreen(104, -1);
            panel = stage.createView(104);
            // The panel is sized to the whole screen before rect 6 is measured, so origin reflects
            // that size.
            panel.width2 = (short)screenX;
            panel.height2 = (short)screenY;
            origin = panel.computeRect(6);

            // load items from game data
            allItems = new ObjectList();
            items101 = new ObjectList();
            items102 = new ObjectList();
            items103 = new ObjectList();
            items104 = new ObjectList();
            items105 = new ObjectList();
            items106 = new ObjectList();
            items107 = new ObjectList();
            ObjectList entries = game.petData.petSlots.petsById.values();
            // Sorted before bucketing, so allItems and every per-type list keep the comparator's
            // order.
            ViewSorter.sort(entries, new RowColumnComparator(), false);
            int num = entries.size();
            for (int i = 0; i < num; i++) {
                HuntEntry entry = (HuntEntry)entries.get(i);
                // Entries outside types 101 to 107 appear in no list.
                if (entry.type >= 101 && entry.type <= 107) {
                    HuntSceneParams params = new HuntSceneParams();
                    params.hunt = entry;
                    // active records whether petData holds this entry's id; updateCounts counts it
                    // and FightListener opens only active entries.
                    params.active = game.petData.hasId(params.hunt.id);
                    allItems.add(params);
                    switch (params.hunt.type) {
                    case 101: items101.add(params); break;
                    case 102: items102.add(params); break;
                    case 103: items103.add(params); break;
                    case 104: items104.add(params); break;
                    case 105: items105.add(params); break;
                    case 106: items106.add(params); break;
                    case 107: items107.add(params); break;
                    default: break;
                    }
                }
            }
            refreshSlot();

            // Fetched after refreshSlot, which does not use it; draw is what writes to it.
            statusText = (TextLayer)panel.findById(12);
            statusText.size = -1;
            Platform2.setProgress(100);
        }

        Group.layoutChildren(this);
        // The panel's frame result drives paging: 28 moves the current grid to its next page and
        // 30 to its previous one.
        switch (panel.renderFrame()) {
        case 28:
            if (current != null) {
                current.nextPage();
            }
            break;
        case 30:
            if (current != null) {
                current.prevPage();
            }
            break;
        default:
            break;
        }

        if (current != null) {
            Rect r = panel.computeRect(6);
            // Each frame the grid goes to the origin captured at load, sized by rect 6 as measured
            // now.
            Widget.setBounds(current, origin.x, origin.y, 
                r.width, r.height);

            // Get tab area for bounds check
            r = panel.computeRect(14);
            if (Input.isHeld(r.x, r.y, r.width, r.height)) {
                int prevLevel = stoneLevel;
                // Pick the tab row under the touch point
                stoneLevel = (Input.getY() - r.y) / (r.height / 8);
                // Integer rounding can give 8 at the bottom edge, e.g. r.height 402 gives rows of
                // 50 and a touch at r.y + 401 gives 8, which is clamped to 7.
                if (stoneLevel >= 8) {
                    stoneLevel = 7;
                }
                if (prevLevel != stoneLevel) {
                    // Only a change of row rebuilds: the outgoing grid's children are cleared,
                    // then refreshSlot attaches the grid for the new row.
                    current.children.clear();
                    refreshSlot();
                }
            }
        }
        // Input is dispatched after the grid is placed and any tab change applied this frame.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action listener)
    {
        Group.removeChild(this, child, listener);
    }

    @Override
    public final boolean hasPendingTasks()
    {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame()
    {
        return null;
    }

    @Override
    public final boolean canGoBack()
    {
        return true;
    }

    @Override
    public final boolean canGoForward()
    {
        return true;
    }

    @Override
    public final boolean canSkip()
    {
        return false;
    }

    @Override
    public final void createCopy()
    {
    }

    @Override
    public final int isEnabled()
    {
        return -1;
    }

    @Override
    public final boolean isLocked()
    {
        return false;
    }

    // ==== helpers ====

    private void updateCounts(ObjectList list)
    {
        // Counts the entries with active set and writes both numbers into text 233525, e.g. 5
        // entries with 3 active replace placeholder0 with "3" and placeholder1 with "5"; the
        // result goes to element 11.
        int total = list.size();
        int active = 0;
        for (int i = 0; i < total; i++) {
            HuntSceneParams params = (HuntSceneParams)list.get(i);
            if (params.active) {
                active++;
            }
        }
        TiledImageLayer layer = (TiledImageLayer)panel.findById(11);
        layer.image = HuntTextBase.getText(233525)
            .replace(game.placeholder0, Text.valueOf(active))
            .replace(game.placeholder1, Text.valueOf(total));
    }

    /**
     * Returns true when the caller should attach widget: nothing was shown, or a different grid
     * was shown and has now been removed. Returns false when widget is already current, so
     * refreshSlot leaves it attached and does not add it twice.
     */
    private boolean detachCurrent(Widget widget)
    {
        boolean detached = true;
        if (current != null) {
            if (current != widget) {
                Group.removeChild(this, current, null);
                current = null;
            }
            else {
                detached = false;
            }
        }
        return detached;
    }

    private void refreshSlot()
    {
        // Each case follows one pattern: detach the old grid, build this tab's grid if its slot is
        // still null, refresh the counts and attach it; stoneLevel outside 0 to 7 changes no grid.
        switch (stoneLevel) {
        case 0:
            if (detachCurrent(slot0)) {
                // Built once and kept in slot0, so returning to this tab reuses the same grid and
                // its page state.
                if (slot0 == null) {
                    FightListener listener = new FightListener();
                    // The listener is bound to this scene, giving it state 1 so completed cells
                    // are handled.
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot0 = new GridView();
                    slot0.clickable = false;
                    GridView.setup(slot0, true, allItems, petView, listener);
                    slot0.scrollOffset = 0;
                    slot0.cellSpacingX = 4;
                    slot0.cellSpacingY = 1;
                }
                // Counts are refreshed on every switch to this tab, built or reused.
                updateCounts(allItems);
                current = slot0;
                Group.addChild(this, current, null);
            }
            break;
        case 1:
            // Same steps as tab 0, for slot1 and items101.
            if (detachCurrent(slot1)) {
                if (slot1 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot1 = new GridView();
                    slot1.clickable = false;
                    GridView.setup(slot1, true, items101, petView, listener);
                    slot1.scrollOffset = 0;
                    slot1.cellSpacingX = 4;
                    slot1.cellSpacingY = 1;
                }
                updateCounts(items101);
                current = slot1;
                Group.addChild(this, current, null);
            }
            break;
        case 2:
            if (detachCurrent(slot2)) {
                if (slot2 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot2 = new GridView();
                    slot2.clickable = false;
                    GridView.setup(slot2, true, items102, petView, listener);
                    slot2.scrollOffset = 0;
                    slot2.cellSpacingX = 4;
                    slot2.cellSpacingY = 1;
                }
                updateCounts(items102);
                current = slot2;
                Group.addChild(this, current, null);
            }
            break;
        case 3:
            if (detachCurrent(slot3)) {
                if (slot3 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot3 = new GridView();
                    slot3.clickable = false;
                    GridView.setup(slot3, true, items103, petView, listener);
                    slot3.scrollOffset = 0;
                    slot3.cellSpacingX = 4;
                    slot3.cellSpacingY = 1;
                }
                updateCounts(items103);
                current = slot3;
                Group.addChild(this, current, null);
            }
            break;
        case 4:
            if (detachCurrent(slot4)) {
                if (slot4 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot4 = new GridView();
                    slot4.clickable = false;
                    GridView.setup(slot4, true, items104, petView, listener);
                    slot4.scrollOffset = 0;
                    slot4.cellSpacingX = 4;
                    slot4.cellSpacingY = 1;
                }
                updateCounts(items104);
                current = slot4;
                Group.addChild(this, current, null);
            }
            break;
        case 5:
            if (detachCurrent(slot5)) {
                if (slot5 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot5 = new GridView();
                    slot5.clickable = false;
                    GridView.setup(slot5, true, items105, petView, listener);
                    slot5.scrollOffset = 0;
                    slot5.cellSpacingX = 4;
                    slot5.cellSpacingY = 1;
                }
                updateCounts(items105);
                current = slot5;
                Group.addChild(this, current, null);
            }
            break;
        case 6:
            if (detachCurrent(slot6)) {
                if (slot6 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot6 = new GridView();
                    slot6.clickable = false;
                    GridView.setup(slot6, true, items106, petView, listener);
                    slot6.scrollOffset = 0;
                    slot6.cellSpacingX = 4;
                    slot6.cellSpacingY = 1;
                }
                updateCounts(items106);
                current = slot6;
                Group.addChild(this, current, null);
            }
            break;
        case 7:
            if (detachCurrent(slot7)) {
                if (slot7 == null) {
                    FightListener listener = new FightListener();
                    listener.bind(this);
                    HuntPetView petView = new HuntPetView();
                    petView.setup();
                    slot7 = new GridView();
                    slot7.clickable = false;
                    GridView.setup(slot7, true, items107, petView, listener);
                    slot7.scrollOffset = 0;
                    slot7.cellSpacingX = 4;
                    slot7.cellSpacingY = 1;
                }
                updateCounts(items107);
                current = slot7;
                Group.addChild(this, current, null);
            }
            break;
        default:
            break;
        }

        // Position selector in tab area
        Rect r = panel.computeRect(14);
        Rect tabRect = panel.computeRect(13);
        IndexedElement tabSelector = (IndexedElement)panel.findById(13);
        // The selector moves down one tab height per row, e.g. r.y 100, tabRect.height 50 and
        // stoneLevel 3 give y2 = 250.
        int y2 = r.y + tabRect.height * stoneLevel;
        tabSelector.applyLayout(panel.width2, panel.height2, tabRect.x, y2,
            tabRect.width, tabRect.height);

        // Show index text for a selected category, otherwise the default label
        TextLayer statusLayer = (TextLayer)panel.findById(10);
        LayoutElement noneLayer = panel.findById(16);
        if (stoneLevel > 0) {
            // Tab n shows n - 1, e.g. stoneLevel 3 shows "2"; tab 0 hides element 10 and shows
            // element 16.
            statusLayer.setShiftedText(Text.valueOf(stoneLevel - 1), '0');
            noneLayer.visible = false;
            statusLayer.visible = true;
        }
        else {
            noneLayer.visible = true;
            statusLayer.visible = false;
        }
    }
}
