/*
 * Scene that shows the pets in two tabs, active pets and reserve pets, each as a paged grid of
 * tiles under a row of tab buttons. The constructor pushes a pak cache layer that update pops, and
 * runTasks builds the layout, tabs and first grid lazily on its first call. refresh swaps in the
 * grid for the selected tab, building it on first use, while TaskRunner listeners call back into
 * refresh, collectItems and getStepLimit when a tab or tile is tapped. Each frame runTasks also
 * handles the page buttons, drops reserve pets whose time is up and resizes the tab row and grid.
 */
package app.scheduler;

import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetPool;
import app.config.GameState;
import app.dialog.GridView;
import app.dialog.PagedList;
import app.dialog.ItemCell;
import engine.Actor;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class LoadingScreen extends Scene {
    public UiCache timer;
    public LayoutNode mainContext;
    public LayoutNode secondaryContext;
    /**
     * Shows the one-based page and the page count of the active grid.
     */
    public TextLayer statusLabel;
    /**
     * Shows capacity and entry count for the selected tab; draw makes it visible only on tab 0.
     */
    public TextLayer stepLabel;
    /**
     * Tab row; selectedIndex 0 picks the active-pet grid and 1 the reserve grid.
     */
    public PagedList engine;
    /**
     * Each grid is built on its first selection and kept; activeTask is the one currently added as
     * a child, and is null between a swap and the add.
     */
    public GridView primaryTask;
    public GridView secondaryTask;
    public GridView activeTask;
    /**
     * Origin of rect 1 taken once at load; the active grid keeps this origin while its size
     * follows the current rect 1 each frame.
     */
    public Rect bounds19;
    /**
     * Tab row width right after resizeToContent, the bound for the width cap in runTasks.
     */
    public int originalLimit;
    public boolean loaded;

    public LoadingScreen() {
        this.game.pakCache.pushLayer();
        this.bounds = this.game.defaultBounds;

        this.timer = this.game.createUiCache();
    }

    @Override
    public final boolean hasPendingTasks() {
        return hasPending(this);
    }

    @Override
    public final void runTasks() {
        if (!this.loaded) {
            this.loaded = true;

            TaskRunner sl = new TaskRunner();
            // Mode 0, so tapping a tab calls refresh.
            sl.configure(this, 0);

            this.timer.loadScreen(0, -1);
            this.mainContext = this.timer.createView(0);
            this.mainContext.setBounds(0, 0, this.width, this.height);
            this.mainContext.resourceId = 0;

            // Second layout, drawn after the children in draw; its renderFrame result drives
            // paging each frame.
            this.secondaryContext = this.mainContext.createCopy();
            this.secondaryContext.setBounds(0, 0, this.width, this.height);
            this.secondaryContext.resourceId = 1;

            this.stepLabel = (TextLayer) this.mainContext.findById(9);
            this.statusLabel = (TextLayer) this.mainContext.findById(24);
            this.bounds19 = this.mainContext.computeRect(1);
            Rect r = this.mainContext.computeRect(6);

            ObjectList l = new ObjectList();
            // The first tab is always added; the reserve tab only when storage capacity is
            // positive.
            l.add(MessageLookup.getMessage(438932));
            {
                PetPool mc = this.game.petData.pets;
                GameState gs = GameState.getInstance();

                // drop stored pets whose time has run out
                for (int i = mc.reservePets.views.size() - 1; i >= 0; i--) {
                    Pet pt = (Pet) mc.reservePets.getView(i);
                    if (gs.buildingLimits.remainingTime(pt) <= 0)
                        mc.removeReservePet(pt.petId);
                }

                if (this.game.petData.pets.storageCapacity() > 0)
                    l.add(MessageLookup.getMessage(438901));
            }

            ItemCell g = new ItemCell();
            g.init(true);

            this.engine = new PagedList();
            PagedList.init(this.engine, true, l, g, sl);
            this.engine.horizontal = true;
            this.engine.left = r.x;
            this.engine.top = r.y;
            this.engine.resizeToContent();
            this.originalLimit = this.engine.width;
            this.engine.height = r.height;

            this.engine.spacing = 0;
            // With a single tab the saved tab is ignored, so a saved index of 1 cannot select a
            // tab that was not added.
            if (l.size() == 1) {
                this.engine.selectedIndex = 0;
            } else {
                this.engine.selectedIndex = this.game.petData.pets.savedTab;
            }

            addChild(this.engine, null);
            refresh();
        }

        Group.layoutChildren(this);
        this.mainContext.update();
        {
            // renderFrame returns 22 and 23 for the next and previous page buttons; each plays
            // sound 0 and pages the active grid.
            int i = this.secondaryContext.renderFrame();
            switch (i) {
            case 22:
                this.game.sound.play(0);
                this.activeTask.nextPage();
                // Input is reset here, before the children get input in Group.dispatchInput at the
                // end.
                Input.reset();
                break;
            case 23:
                this.game.sound.play(0);
                this.activeTask.prevPage();
                Input.reset();
                break;
            default:
                break;
            }
        }
        // A positive value from the secondary layout's tasks also resets input.
        if (this.secondaryContext.runTasks().getValue() > 0) {
            Input.reset();
        }

        if (this.secondaryTask != null) {
            // Backwards, so removeAt does not shift entries not yet checked; an expired entry
            // leaves both the pet data and the grid.
            for (int i = this.secondaryTask.adapter.size() - 1; i >= 0; i = (i - 1)) {
                QueueEntry le = (QueueEntry) this.secondaryTask.adapter.get(i);
                if (this.game.buildingLimits.remainingTime(le.pet) <= 0) {
                    this.game.petData.pets.removeReservePet(le.pet.petId);
                    this.secondaryTask.adapter.removeAt(i);
                    continue;
                }
            }

            // hide the storage tab once it is empty and not shown
            if (this.secondaryTask != this.activeTask && this.secondaryTask.adapter.size() <= 0)
                this.engine.adapter.setSize(1);
        }

        {
            Rect r = this.mainContext.computeRect(6);
            // Caps the tab row at rect 6's width when that is narrower than the content width;
            // e.g. content 400 and rect 300 give 300.
            if (r.width < this.originalLimit) {
                this.engine.width = r.width;
            }

            if (this.activeTask != null) {
                Rect r2 = this.mainContext.computeRect(1);
                Widget.setBounds(this.activeTask, this.bounds19.x, this.bounds19.y, r2.width, r2.height);
            }
        }

        Group.dispatchInput(this);
    }

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final void setContent(Actor item) {
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    public final void createCopy() {
    }

    /**
     * Saves the selected tab and page, which runTasks and refresh restore on the next visit,
     * updates any built grid, clears the UI cache and pops the pak layer pushed by the
     * constructor.
     */
    public final void update() {
        this.game.petData.pets.savedTab = this.engine.selectedIndex;
        this.game.petData.pets.savedPage = this.activeTask.pageIndex;
        if (this.primaryTask != null) {
            this.primaryTask.update();
        }
        if (this.secondaryTask != null) {
            this.secondaryTask.update();
        }
        this.timer.clear();
        Group.updateChildren(this);
        this.game.pakCache.popLayer();
    }

    @Override
    public final void draw(Canvas2 g) {
        this.mainContext.posX = (short) originX(this);
        this.mainContext.posY = (short) originY(this);
        this.mainContext.alpha = Canvas2.blend(this.opacity, this.pointerState);

        {
            // The page number is one-based: pageIndex 0 of 3 pages fills placeholder0 with 1 and
            // placeholder1 with 3.
            Text ss1 = new Text("$0=$1");
            Text ss1z = Text.valueOf(
                    this.activeTask.pageIndex + 1);
            ss1 = ss1.replace(this.game.placeholder0, ss1z);

            Text ss2 = Text.valueOf(
                    this.activeTask.pageCount);
            ss1 = ss1.replace(this.game.placeholder1, ss2);

            this.statusLabel.setShiftedText(ss1, '0');
        }

        {
            Text ss1 = new Text("$0=$1");
            Text ss1z;
            int a, b;

            // Capacity fills placeholder0 and the entry count placeholder1. Tab 0 counts one entry
            // fewer than the grid holds, which with the list refresh builds leaves out the
            // trailing purchase slot; e.g. 2 pets, 2 empty slots and the purchase slot give 4.
            switch (this.engine.selectedIndex) {
            case 1:
                b = this.game.petData.pets.storageCapacity();
                a = this.activeTask.adapter.size();
                break;
            case 0:
                b = this.game.petData.pets.activeCapacity();
                a = this.activeTask.adapter.size() - 1;
                break;
            default:
                b = a = 0;
                break;
            }

            ss1z = Text.valueOf(b);
            ss1 = ss1.replace(this.game.placeholder0, ss1z);

            ss1z = Text.valueOf(a);
            ss1 = ss1.replace(this.game.placeholder1, ss1z);

            this.stepLabel.setShiftedText(ss1, '0');
        }
        this.stepLabel.visible = MathUtil.equal(this.engine.selectedIndex, 0);

        this.mainContext.draw(g);
        Group.drawChildren(this, g);
        this.secondaryContext.draw(g);
    }

    /**
     * Value that TaskRunner passes to GameSnapshot.setState with the pets: 5 for tab 0, 7 for any
     * other tab.
     */
    public final int getStepLimit() {
        switch (this.engine.selectedIndex) {
        case 0:
            return 5;
        case 1:
        default:
            return 7;
        }
    }

    /**
     * Returns the pets of the kind 0 entries in the selected tab's grid, in grid order, skipping
     * empty and purchase slots; null when that grid is not built yet or the tab index is neither 0
     * nor 1.
     */
    public final ObjectList collectItems() {
        switch (this.engine.selectedIndex) {
        case 0:
            if (this.primaryTask != null) {
                ObjectList l = new ObjectList();
                for (int i = 0, lz = this.primaryTask.adapter.size(); i < lz; i++) {
                    QueueEntry q2 = (QueueEntry) this.primaryTask.adapter.get(i);
                    if (q2.kind == 0)
                        l.add(q2.pet);
                }
                return l;
            }
            break;
        case 1:
            if (this.secondaryTask != null) {
                ObjectList l = new ObjectList();
                for (int i = 0, lz = this.secondaryTask.adapter.size(); i < lz; i++) {
                    QueueEntry q2 = (QueueEntry) this.secondaryTask.adapter.get(i);
                    if (q2.kind == 0)
                        l.add(q2.pet);
                }
                return l;
            }
            break;
        }

        return null;
    }

    /**
     * Shows the grid for the selected tab, creating it the first time; when that grid is already
     * the active child, swapTask returns false and nothing changes.
     */
    public final void refresh() {
        switch (this.engine.selectedIndex) {
        case 1:
            if (swapTask(this.secondaryTask)) {
                if (this.secondaryTask == null) {
                    ObjectList l = this.game.petData.pets.reservePets.views;

                    GridView g;
                    ObjectList entries;

                    entries = new ObjectList();
                    for (int i = 0, lz = l.size(); i < lz; i++) {
                        QueueEntry entry = new QueueEntry();
                        entry.kind = 0;
                        entry.pet = (Pet) l.get(i);
                        entries.add(entry);
                    }
                    // Reserve entries are ordered by pet dateline, smallest first.
                    ViewSorter.sort(entries, new CountComparator(), true);

                    TaskRunner sb = new TaskRunner();
                    sb.configure(this, 2);

                    SummaryScreen cell = new SummaryScreen();
                    cell.ticker = cell.game.createUiCache();
                    cell.ticker.loadScreen(0, -1);
                    cell.attach(cell.ticker.createView(0));

                    g = new GridView();
                    this.secondaryTask = g;
                    g.clickable = false;
                    GridView.setup(g, true, entries, cell, sb);
                    g.scrollOffset = 0;
                    g.columns = 3;
                    g.pageSize = 12;
                }
                this.activeTask = this.secondaryTask;
                // Restores the page that update saved.
                this.activeTask.pendingPageIndex = this.game.petData.pets.savedPage;
                this.addChild(this.activeTask, null);
            }
            break;
        case 0:
            if (swapTask(this.primaryTask)) {
                // The active-pet entries are built only when the grid is first created; TaskRunner
                // mode 5 nulls both grids to force a rebuild.
                if (this.primaryTask == null) {
                    ObjectList l = new ObjectList();

                    {
                        TaskRunner sb = new TaskRunner();
                        sb.configure(this, 1);

                        DetailScreen cell = new DetailScreen();
                        cell.init();

                        this.primaryTask = new GridView();
                        this.primaryTask.clickable = false;
                        // Set up with an empty list; the entries go into its adapter below.
                        GridView.setup(this.primaryTask, true, l, cell, sb);
                        this.primaryTask.scrollOffset = 0;
                        this.primaryTask.columns = 3;
                        this.primaryTask.pageSize = 12;
                    }

                    GridView g2 = this.primaryTask;
                    if (g2 != null) {
                        ObjectList p;

                        ObjectList src = this.game.petData.pets.activePets.views;
                        int sz = src.size();
                        // Player attribute 10 gives the slot count, plus one entry for the
                        // purchase slot; e.g. 2 pets and a limit of 4 give pet, pet, empty, empty,
                        // purchase. Only the first limit + 1 pets get entries.
                        int limit = this.game.player.attributes.get(10);
                        int count = limit + 1;

                        p = new ObjectList();
                        p.setSize(count);
                        // the pets first, then empty slots, the last slot opens the purchase dialog
                        for (int i = 0; i < count; i++) {
                            QueueEntry lz2 = new QueueEntry();

                            if (i < sz) {
                                lz2.pet = (Pet) src.get(i);
                                lz2.pet.clearExpiredCd();
                                lz2.kind = 0;
                            } else if (i < limit) {
                                lz2.pet = null;
                                lz2.kind = 1;
                            } else {
                                lz2.pet = null;
                                lz2.kind = 2;
                            }

                            p.set(i, lz2);
                        }

                        // Sorting puts pets first, ordered by PetSorter, then empty slots, then
                        // the purchase slot.
                        ViewSorter.sort(p, new PriorityComparator(), false);

                        g2.adapter.clear();
                        g2.adapter.addAll(p);
                    }
                }
                this.activeTask = this.primaryTask;
                this.activeTask.pendingPageIndex = this.game.petData.pets.savedPage;
                this.addChild(this.activeTask, null);
            }
            break;
        }
    }

    @Override
    public final Widget findChild(Text s, boolean deep) {
        return Group.findChildAt(this, s, deep);
    }

    /**
     * Resolves ids by range: below 1000 a rect of the main layout, 1000 to 1999 the tab button at
     * id - 1000, and from 2000 the active grid's child at id - 2000, e.g. 2003 is child 3; a child
     * index past the end gives null.
     */
    @Override
    public final Rect findById(int id) {
        if (id < 1000) {
            return this.mainContext.computeRect(id);
        }
        if (id < 2000) {
            Widget w = (Widget) this.engine.children.get(id - 1000);
            Rect r = new Rect();
            r.x = toParentX(w, 0);
            r.y = toParentY(w, 0);
            r.width = w.width;
            r.height = w.height;
            return r;
        }

        {
            int j = id - 2000;
            if (j < this.activeTask.children.size()) {
                Widget w = (Widget) this.activeTask.children.get(j);
                Rect r = new Rect();
                r.x = toParentX(w, 0);
                r.y = toParentY(w, 0);
                r.width = w.width;
                r.height = w.height;
                return r;
            }
        }

        return null;
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    @Override
    public final void queueTask(Action t) {
        addTask(this, t);
    }

    /**
     * Removes the active grid when it differs from the one to show and returns true; returns false
     * when that grid is already active. With no active grid it returns true and removes nothing.
     */
    private boolean swapTask(GridView task2) {
        boolean ret = true;

        if (this.activeTask != null) {
            if (this.activeTask != task2) {
                Group.removeChild(this, this.activeTask, null);
                this.activeTask = null;
            } else {
                ret = false;
            }
        }

        return ret;
    }
}
