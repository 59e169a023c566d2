/*
 * Hosts the city map's two paged grids: one lists active pets and one lists reserve pets, each pet
 * wrapped in a PlacementRequest. switchMode shows the grid for the mode controller's selected
 * index and creates it the first time it is needed. The refresh methods rebuild a grid's items and
 * drop pets already placed on the container BattleScene's board. draw positions the two layout
 * views, the page counter and the occupied count around the grid. runTasks stretches the grid to
 * bounds17 and turns results 32 and 33 from the secondary view into page turns. The container must
 * be a BattleScene, since several methods cast it.
 */
package app.city.scene;

import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.dialog.PagedList;
import app.dialog.GridView;
import app.model2.Pet;
import app.model2.LabelLookup;
import app.mathutil.Text;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.ui.Group;
import app.ui.Widget;
import app.ui.Action;
import app.stack.ViewSorter;

public final class CityMapScene extends Group {

    public LayoutNode primaryView;
    public LayoutNode secondaryView;
    /**
     * When set, refreshPetTargets drops the last request for this pet.
     */
    public Pet selectedBuilding;
    public PagedList modeController;
    public GridView petState;
    public GridView buildState;
    /**
     * Grid currently added as a child. It is null before the first switchMode, and draw reads its
     * page fields without a check.
     */
    public GridView activeState;
    public TextLayer spriteHolder;
    public TiledImageLayer labelView;
    public int pendingIndex;
    public UiCache animator;

    /**
     * Rectangle the active grid is sized to on every runTasks; it must be set before runTasks
     * while a grid is active.
     */
    public Rect bounds17;

    public CityMapScene() {
        this.animator = this.game.createUiCache();
    }

    // removes only the last request that targets the given pet
    private static void removeById(ObjectList petRequests, int petId) {
        // Scans from the end. An empty list, or one with no request for the id, returns unchanged.
        int index = petRequests.size();
        do {
            index--;
            if (index < 0) {
                return;
            }
        } while (((PlacementRequest) petRequests.get(index)).target.petId != petId);
        petRequests.removeAt(index);
    }

    /**
     * Returns true when the given grid must be added: either no grid was active, or a different
     * one was and has been removed. Returns false when the grid is already active, so switchMode
     * does not add it twice.
     */
    private boolean clearHoverIfOther(GridView gridView) {
        boolean changed = false;
        if (this.activeState != null) {
            if (this.activeState != gridView) {
                changed = true;
                Group.removeChild(this, this.activeState, null);
                this.activeState = null;
            }
        } else {
            changed = true;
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

    @Override
    public final void update() {
        this.animator.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action onDone) {
        Group.addChild(this, child, onDone);
    }

    @Override
    public final void draw(Canvas2 canvas) {
        this.primaryView.posX = (short) Widget.originX(this);
        this.primaryView.posY = (short) Widget.originY(this);
        this.secondaryView.posX = this.primaryView.posX;
        this.secondaryView.posY = this.primaryView.posY;
        this.primaryView.alpha = Canvas2.blend(this.opacity,
            this.pointerState);
        this.secondaryView.alpha = this.primaryView.alpha;
        // Fills the game's two placeholders with page index plus one and page count, so the first
        // of three pages shows 1 and 3.
        Text format = new Text("$0=$1");
        this.spriteHolder.setShiftedText(format.replace(this.game.placeholder0,
            Text.valueOf(this.activeState.pageIndex + 1)).replace(this.game.placeholder1,
            Text.valueOf(this.activeState.pageCount)), '0');
        Text label = LabelLookup.getLabel(438937);
        Text text2 = label.replace(this.game.placeholder0, Text.valueOf(((BattleScene) this.
                                                       container).
                                                      countOccupied()));
        this.labelView.image = text2;
        // Draw order: the primary view, then the grid and other children, then the secondary view
        // on top.
        this.primaryView.draw(canvas);
        Group.drawChildren(this, canvas);
        this.secondaryView.draw(canvas);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        if (this.activeState != null) {
            Widget.setBounds(this.activeState, this.bounds17.x, this.bounds17.y,
                             this.bounds17.width, this.bounds17.height);
        }
        // Result 32 turns to the previous page and 33 to the next. Each plays a sound and consumes
        // the input so children do not also act on it.
        switch (this.secondaryView.renderFrame()) {
        case 32:
            this.game.sound.play(0);
            this.activeState.prevPage();
            Input.consume();
            break;
        case 33:
            this.game.sound.play(0);
            this.activeState.nextPage();
            Input.consume();
            break;
        }
        // Any positive result from the secondary view's tasks also consumes the input before
        // dispatch to children.
        if (this.secondaryView.runTasks().getValue() > 0) {
            Input.consume();
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action onDone) {
        Group.removeChild(this, child, onDone);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    public final void refreshPetTargets() {
        // Does nothing until switchMode has created the pet grid.
        if (this.petState != null) {
            PlacementRequest petRequest;
            ObjectList actives = this.game.petData.pets.activePets.views;
            int activeCount = actives.size();
            ObjectList petRequests = new ObjectList();
            // One kind 0 request per active pet, in the store's order, before sorting.
            petRequests.setSize(activeCount);
            for (int i = 0; i < activeCount; ++i) {
                petRequest = new PlacementRequest();
                petRequest.target = (Pet) actives.get(i);
                petRequest.kind = 0;
                petRequests.set(i, petRequest);
            }
            ManorSorter petFilterG = new ManorSorter();
            petFilterG.ordering.configure(true, true, true, true, true);
            ViewSorter.sort(petRequests, petFilterG, false);
            // group requests of the same template right behind the first one
            for (int i = 0, count = petRequests.size(); i < count; ++i) {
                petRequest = (PlacementRequest) petRequests.get(i);
                ObjectList pets = new ObjectList();
                int end = count;
                // Later matches are removed while j and end are decremented, so no entry is
                // skipped. For example, templates A,B,A,C become A,A,B,C, and i then steps over
                // the moved entries to reach B.
                for (int j = i + 1; j < end; ++j) {
                    PlacementRequest other = (PlacementRequest) petRequests.get(j);
                    if (other.target.template.id ==
                        petRequest.target.template.id) {
                        pets.add(other);
                        petRequests.removeAt(j);
                        --j;
                        --end;
                    }
                }
                int moved = pets.size();
                if (moved > 0) {
                    petRequests.insertAll(i + 1, pets);
                    i += moved;
                }
            }
            // The selected building's pet is removed before the visibility filter runs.
            if (this.selectedBuilding != null) {
                removeById(petRequests, this.selectedBuilding.petId);
            }
            // Walks backwards so removals do not shift entries not yet visited. Habitats,
            // formations, pets under contract and pets with a positive gift count are hidden.
            for (int i = petRequests.size(); --i >= 0;) {
                boolean hidden = false;
                petRequest = (PlacementRequest) petRequests.get(i);
                if (petRequest.target.isHabitat() || petRequest.target.isFormation() ||
                    petRequest.target.hasContract()) {
                    hidden = true;
                } else if (this.game.giftCounter.getCount(petRequest.target.petId) > 0) {
                    hidden = true;
                }
                if (hidden) {
                    petRequests.remove(petRequest);
                }
            }
            Pet occupant;
            BattleScene battleScene =
                (BattleScene) this.container;
            // Pets already sitting in board slots are removed so the same pet cannot be placed
            // twice.
            for (int i = 0, count = battleScene.occupied.size(); i < count; ++i) {
                if ((occupant = (Pet) battleScene.occupied.get(i)) != null) {
                    removeById(petRequests, occupant.petId);
                }
            }
            this.petState.adapter.clear();
            this.petState.adapter.setItems(petRequests);
        }
    }

    public final void refreshBuildTargets() {
        if (this.buildState != null) {
            // Reserve pets are sorted by LevelSorter. Unlike the pet list, these are not grouped
            // by template or filtered, but board occupants are still removed.
            ObjectList reserves = this.game.petData.pets.reservePets.views;
            ObjectList buildRequests = new ObjectList();
            PlacementRequest buildRequest;
            for (int i = 0, count = reserves.size(); i < count; ++i) {
                buildRequest = new PlacementRequest();
                buildRequest.kind = 0;
                buildRequest.target = (Pet) reserves.get(i);
                buildRequests.add(buildRequest);
            }
            ViewSorter.sort(buildRequests, new LevelSorter(), true);
            Pet occupant;
            BattleScene battleScene =
                (BattleScene) this.container;
            for (int i = 0, count = battleScene.occupied.size(); i < count; ++i) {
                if ((occupant = (Pet)
                     battleScene.occupied.get(
                         i)) != null) {
                    removeById(buildRequests, occupant.petId);
                }
            }
            this.buildState.adapter.clear();
            this.buildState.adapter.setItems(buildRequests);
        }
    }

    public final void switchMode() {
        // selectedIndex 0 shows the pet grid and 1 the build grid; any other value leaves the
        // current grid in place.
        switch (modeController.selectedIndex) {
        case 0:
            if (clearHoverIfOther(this.petState)) {
                // The first call builds a prototype cell from screen 30 and a mode-1 listener for
                // taps; later calls reuse the grid.
                if (this.petState == null) {
                    ObjectList caches = new ObjectList();
                    CityActionListener petClk = new CityActionListener();
                    petClk.setContext(this, 1);
                    CityMapDetailScene detailScene = new CityMapDetailScene();
                    detailScene.animator = detailScene.game.createUiCache();
                    detailScene.animator.loadScreen(30, -1);
                    detailScene.init(detailScene.animator.createView(30));
                    this.petState = new GridView();
                    this.petState.clickable = false;
                    GridView.setup(this.petState, true, caches, detailScene,
                                   petClk);
                    this.petState.cellSpacingX = 0;
                    this.petState.cellSpacingY = 2;
                    this.petState.scrollOffset = 0;
                }
                // Items are rebuilt each time the page is shown, so board changes since the last
                // visit are reflected.
                refreshPetTargets();
                this.activeState = this.petState;
                Group.addChild(this, this.activeState, null);
            }
            break;
        case 1:
            if (clearHoverIfOther(this.buildState)) {
                if (this.buildState == null) {
                    PlacementRequest petRequest;
                    ObjectList reserves = this.game.petData.pets.reservePets.views;
                    ObjectList caches = new ObjectList();
                    // The first item list is built from reserve pets here, and refreshBuildTargets
                    // below rebuilds it and removes board occupants.
                    for (int i = 0, count = reserves.size(); i < count; ++i) {
                        petRequest = new PlacementRequest();
                        petRequest.kind = 0;
                        petRequest.target = (Pet) reserves.get(i);
                        caches.add(petRequest);
                    }
                    ViewSorter.sort(caches, new LevelSorter(), true);
                    CityActionListener buildClk = new CityActionListener();
                    buildClk.setContext(this, 1);
                    FinalReportStep buildScene =
                        new FinalReportStep();
                    buildScene.animator = buildScene.game.createUiCache();
                    buildScene.animator.loadScreen(30, -1);
                    buildScene.init(buildScene.animator.createView(30));
                    this.buildState = new GridView();
                    this.buildState.clickable = false;
                    GridView.setup(this.buildState, true, caches, buildScene,
                                   buildClk);
                    this.buildState.scrollOffset = 0;
                    this.buildState.cellSpacingX = 0;
                    this.buildState.cellSpacingY = 2;
                }
                // Same rebuild-then-add sequence as the pet page, with the build grid made active.
                refreshBuildTargets();
                this.activeState = this.buildState;
                Group.addChild(this, this.activeState, null);
            }
            break;
        }
    }

}
