/*
 * Hosts the pet exchange screen with two grid tabs, each built on first use and kept. One lists
 * pet progress entries with a positive count, sorted by progress. The other lists owned pets that
 * have a fragment entry. openPetExchange, fired through PetExchangeStep, picks the tab from
 * stateData.selectedIndex, swaps it in as the single active child and rebuilds its contents. Each
 * tick runTasks handles the close, text dialog and paging buttons and fits the active grid into
 * layout rects, while draw fills in the level text and page counter.
 */
package app.pet.exchange;

import app.dialog.DialogManager;
import app.anim.FadeAction;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.PagedList;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.pet.data.FragmentComparator;
import app.pet.data.PetExchangeData;
import app.pet.data.PetProgress;
import app.pet.data.PetProgressComparator;
import app.pet.data.PetTextLookup;
import app.model2.Pet;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Listener;
import app.ui.Widget;

public final class PetExchangeScene extends Group {
    /**
     * Top-left position the active grid is placed at each tick.
     */
    public Rect touchPoint;
    /**
     * Width threshold: when layout rect 20 is narrower, stateData.screenX takes that rect's width.
     */
    public int limit;
    /**
     * Text template whose placeholder0 is filled with the player level on every draw.
     */
    public Text sessionId;
    public TiledImageLayer layout;
    /**
     * Text layer that shows the active grid's page counter.
     */
    public TextLayer sender;
    public LayoutNode screenView;
    public UiCache uiRoot = game.createUiCache();
    public PagedList stateData;
    public Listener controller;
    /**
     * The grid currently shown; openPetExchange keeps at most one grid attached as a child.
     */
    public GridView activeTask = (GridView) PetExchangeScene.EMPTY;
    public GridView exchangeTask;
    public GridView fragmentTask;

    // Returns false when the requested task is already the active one.
    private boolean replaceActiveTask(Widget task) {
        // When no grid is active this stays true; otherwise the old grid is removed and activeTask
        // cleared, so the caller must set and add the new one.
        boolean changed = true;
        if (activeTask != null) {
            if (activeTask != task) {
                Group.removeChild(this, activeTask, null);
                activeTask = null;
            } else {
                changed = false;
            }
        }
        return changed;
    }

    @Override
    public Rect findById(int id) {
        return null;
    }

    @Override
    public void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public Widget findChild(Text name, boolean recursive) {
        return Group.findChildAt(this, name, recursive);
    }

    @Override
    public void update() {
        // Both grids are updated even when only one is attached, and the controller is notified
        // before the children update.
        if (exchangeTask != null) {
            exchangeTask.update();
        }

        if (fragmentTask != null) {
            fragmentTask.update();
        }

        uiRoot.clear();
        if (controller != null) {
            controller.onComplete(null);
        }
        Group.updateChildren(this);
    }

    @Override
    public void addChild(Widget task, Action pos) {
        Group.addChild(this, task, pos);
    }

    @Override
    public void removeChild(Widget item, Action callback) {
        Group.removeChild(this, item, callback);
    }

    @Override
    public void runTasks() {
        Group.layoutChildren(this);
        // Frame 19 fades the screen out, 11 shows text 411825 in a dialog with the exchange title,
        // and 25 and 26 page the active grid back and forward.
        int id = screenView.renderFrame();
        switch (id) {
            case 19: {
                game.sound.play(0);
                FadeAction fadeAction = new FadeAction();
                FadeAction.start(fadeAction, this, true, 6, 255, 0);
                DialogManager.show(this, fadeAction);
                break;
            }
            case 11: {
                game.sound.play(0);
                Text msg = PetTextLookup.get(411825);
                new GameDialog().showWithListener(msg, game.petExchange.titleText, 6, null);
                break;
            }
            case 25: {
                if (activeTask != null) {
                    activeTask.prevPage();
                }
                break;
            }
            case 26: {
                if (activeTask != null) {
                    activeTask.nextPage();
                }
                break;
            }
        }

        Rect container = screenView.computeRect(20);
        // When rect 20 is not narrower than limit, screenX keeps its previous value.
        if (container.width < limit) {
            stateData.screenX = container.width;
        }

        if (activeTask != null) {
            Rect clip = screenView.computeRect(6);
            // The grid takes its position from touchPoint but its size from rect 6, and both are
            // reapplied each tick before input dispatch.
            Widget.setBounds(activeTask, touchPoint.x, touchPoint.y, clip.width, clip.height);
        }

        Group.dispatchInput(this);
    }

    @Override
    public void draw(Canvas2 canvas) {
        int alpha = Canvas2.blend(opacity, pointerState);
        screenView.posX = (short) originX(this);
        screenView.posY = (short) originY(this);
        screenView.alpha = alpha;

        Text enemyTag = Text.valueOf(game.player.getLevel());
        // The player level fills placeholder0 of the template, so level 7 puts 7 into the image
        // text.
        layout.image = sessionId.replace(game.placeholder0, enemyTag);

        if (activeTask != null) {
            // The counter is one-based: page index 0 of 3 pages gives 1, the separator, then 3.
            Text counter = new Text("").append(activeTask.pageIndex + 1).append(":=:").append(activeTask.pageCount);
            sender.setShiftedText(counter, '0');
        }
        screenView.draw(canvas);
        Group.drawChildren(this, canvas);
    }

    @Override
    public boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public void openPetExchange() {
        // Does nothing when the chosen tab is already active; indexes other than 0 and 1 are
        // ignored.
        switch (stateData.selectedIndex) {
            case 0: {
                if (replaceActiveTask(exchangeTask)) {
                    if (exchangeTask == null) {
                        // Built only on the first visit; later visits reuse the grid and only
                        // refresh the data below.
                        PetPage adapter = new PetPage();
                        adapter.uiCache = adapter.game.createUiCache();
                        adapter.uiCache.loadScreen(114, -1);
                        adapter.setRoot(adapter.uiCache.createView(114));
                        exchangeTask = new GridView();
                        exchangeTask.clickable = false;
                        GridView.setup(exchangeTask, true, game.petExchange.petEntries.views, adapter, null);
                        exchangeTask.scrollOffset = 0;
                        exchangeTask.cellSpacingX = 2;
                        exchangeTask.cellSpacingY = 0;
                    }

                    // Keep only entries with a positive count, re-added in progress order.
                    PetExchangeData exchangeData = game.petExchange;
                    ObjectList list = new ObjectList();
                    // Walks the stack and keeps only positive counts, so the zero entries that
                    // getPetEntry lookups create drop out.
                    for (int i = exchangeData.petEntries.views.size() - 1; i >= 0; i--) {
                        PetProgress petProgress = (PetProgress) exchangeData.petEntries.getView(i);
                        if (petProgress.bonus > 0) {
                            list.add(petProgress);
                        }
                    }
                    // Clearing the stack also removes the entries filtered out above; a later
                    // getPetEntry call for one of them recreates it at count 0.
                    exchangeData.petEntries.clear();
                    // Highest progress first, ties by lower id; each kept entry needs a loaded
                    // exchange offer, since getProgress divides by its exchangeNum.
                    ViewSorter.sort(list, new PetProgressComparator(), false);
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        PetProgress progress = (PetProgress) list.get(i);
                        Text key = Text.valueOf(progress.petId);
                        exchangeData.petEntries.add(progress, key);
                    }
                    activeTask = exchangeTask;
                    Group.addChild(this, activeTask, null);
                }
                break;
            }
            case 1: {
                if (replaceActiveTask(fragmentTask)) {
                    if (fragmentTask == null) {
                        // The fragment grid starts with an empty list; the items are assigned
                        // below on every visit.
                        ObjectList initial1 = new ObjectList();
                        VillagePage adapter = new VillagePage();
                        adapter.uiCache = adapter.game.createUiCache();
                        adapter.uiCache.loadScreen(114, -1);
                        adapter.setRoot(adapter.uiCache.createView(114));
                        fragmentTask = new GridView();
                        fragmentTask.clickable = false;
                        GridView.setup(fragmentTask, true, initial1, adapter, null);
                        fragmentTask.scrollOffset = 0;
                        fragmentTask.cellSpacingX = 2;
                        fragmentTask.cellSpacingY = 0;
                    }

                    // Pets that have a fragment entry, sorted for display.
                    GridView view = fragmentTask;
                    PetExchangeData exchangeData = game.petExchange;
                    GameState gs = GameState.getInstance();
                    ObjectList initial = new ObjectList();
                    int n = gs.petData.pets.activePets.views.size();
                    for (int i = 0; i < n; i++) {
                        Pet pet = (Pet) gs.petData.pets.activePets.getView(i);
                        // Pets match on template id, the same id that fragmentEntries was keyed by
                        // from pId.
                        Text key = Text.valueOf(pet.template.id);
                        if (exchangeData.fragmentEntries.contains(key)) {
                            initial.add(pet);
                        }
                    }
                    FragmentComparator cmp = new FragmentComparator();
                    cmp.gameState = gs;
                    ViewSorter.sort(initial, cmp, false);
                    // The sorted list replaces the one from the previous visit.
                    view.adapter = initial;
                    activeTask = fragmentTask;
                    Group.addChild(this, activeTask, null);
                }
                break;
            }
        }
    }
}
