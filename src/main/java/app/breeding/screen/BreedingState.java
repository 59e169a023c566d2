/*
 * Scene in which the player chooses two pets to breed. Its first runTasks call builds the whole
 * interface: a band of village breeding slots placed from a sprite's frames, a paged grid of
 * eligible pets drawn with BreedingScreen2 cards, and a slot list of wandering BreedWalker cells.
 * Every call then lays out the children, reacts to HUD presses and dispatches input. Each view
 * reports back through a VillageActionTask set up with this scene and a numeric code. addSlot and
 * removeSlot move pets between the grid and the slot list, and refreshList rebuilds the grid from
 * the active pets, leaving out templates already in a slot.
 */
package app.breeding.screen;

import app.anim.FadeAction;
import app.anim2.ResourceAnimation;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.MatchScreen;
import dialog.BandView;
import dialog.SlotList;
import app.layout2.CenteredImageElement;
import app.layout2.LayoutNode;
import app.layout2.NestedEffectLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Point2;
import app.mathutil.Rect;
import app.mathutil.ScreenMetrics;
import app.mathutil.Text;
import app.model2.HuntEntry;
import app.model2.Pet;
import app.model2.PetRoster;
import app.model2.PetSorter;
import app.pet.feed.StatsPanel;
import app.scene.Scene;
import app.sprite.Margin;
import app.sprite.Sprite;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import pets.GameKeys;
import pets.PetSlot;
import engine.Actor;

public final class BreedingState
extends Scene {
    /**
     * Set on the first runTasks call; draw paints nothing until then.
     */
    public boolean initialized;
    public UiCache ui;
    public LayoutNode hud;
    /**
     * Base prompt with the minimum level filled in; removeSlot restores it after addSlot has
     * replaced it.
     */
    public Text statusText;
    public TextLayer statusLabel;
    /**
     * EMPTY placeholders stay in these fields until runTasks creates the real views.
     */
    public BandView bandView = (BandView)EMPTY;
    public GridView gridView = (GridView)EMPTY;
    public SlotList slotList = (SlotList)EMPTY;

    @Override
    public final Widget findChild(Text text, boolean deep) {
        return Group.findChildAt(this, text, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    /**
     * Clears the scene's UI cache, updates the children and pops a pak-cache layer; runTasks
     * pushes one when it builds the scene.
     */
    @Override
    public final void update() {
        this.ui.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget child, Action action) {
        Group.addChild(this, child, action);
    }

    /**
     * Uses code 2 when the pet is still in the grid and code 5 otherwise, such as for a pet
     * already moved to the slot list; pending input is flushed after the screen opens.
     */
    public final void onBreedSelected(Pet pet) {
        if (this.gridView.adapter.indexOf(pet) >= 0) {
            VillageActionTask task = new VillageActionTask();
            task.setup(this, 2);
            new BreedingScreen().init(pet, task);
        } else {
            VillageActionTask task = new VillageActionTask();
            task.setup(this, 5);
            new BreedingScreen().init(pet, task);
        }
        Input.flush();
    }

    /**
     * An inactive slot offers unlocking at the price of the free slot index. An active, busy slot
     * either opens a popup for its pet or, while still cooling down, offers to skip the wait for a
     * price. An active idle slot does nothing.
     */
    public final void onPetSlotSelected(PetSlot petSlot) {
        if (petSlot.isActive()) {
            if (petSlot.isBusy()) {
                int cost = game.clock.now();
                // Remaining cooldown: an end time of 1000 with the clock at 940 gives 60, priced
                // by priceFor(60); zero or less means the cooldown is over.
                int shortfall = petSlot.getCdEndTime() - cost;
                if (shortfall <= 0) {
                    VillageController ctrl = new VillageController();
                    ctrl.selectedPet = petSlot;
                    ctrl.listener = null;
                    ctrl.scene.loadScreen(109, -1);
                    ctrl.renderer = ctrl.scene.createView(109);
                    ctrl.renderer.resourceId = 21;
                    ctrl.renderer.width2 = (short)ctrl.screenX;
                    ctrl.renderer.height2 = (short)ctrl.screenY;
                    int petId = petSlot.getPId();
                    HuntEntry entry = ctrl.game.petData.petSlots.getPetById(petId);
                    // A temporary Pet at level 1 with the slot's stored star level (data entry 2)
                    // feeds both the portrait card and the stats panel.
                    Pet pet = new Pet();
                    pet.template = entry;
                    pet.setLevel(1);
                    pet.setStarLevel(petSlot.data.get(2));
                    Rect rect1 = ctrl.renderer.computeRect(22);
                    BreedingScreen2 screen = new BreedingScreen2();
                    screen.load();
                    screen.setItem(pet);
                    Group.addChild(ctrl, screen, null);
                    Widget.setBounds(screen, rect1.x, rect1.y, rect1.width, rect1.height);
                    Rect rect2 = ctrl.renderer.computeRect(40);
                    StatsPanel panel = new StatsPanel();
                    panel.applyStats(pet);
                    Group.addChild(ctrl, panel, null);
                    Widget.setBounds(panel, rect2.x, rect2.y, rect2.width, rect2.height);
                    TiledImageLayer image = (TiledImageLayer)ctrl.renderer.findById(39);
                    image.image = ctrl.game.nameTable.nameOf(entry.id);
                    image.originX = ctrl.game.mapView.getColor(entry.rank);
                    ((CenteredImageElement)ctrl.renderer.findById(43)).visible = ctrl.game.petData.hasId(entry.id);
                    // Centres the popup; a screen width of 480 and a popup width of 300 give x =
                    // 90.
                    int x = (ctrl.screenX - ctrl.renderer.width2) / 2;
                    int y = (ctrl.screenY - ctrl.renderer.height2) / 2;
                    ctrl.renderer.posX = (short)x;
                    ctrl.renderer.posY = (short)y;
                    FadeAction fade = new FadeAction();
                    FadeAction.start(fade, ctrl, false, 6, 0, 255);
                    Widget.beginInteraction(ctrl, fade, x, y, ctrl.renderer.width2, ctrl.renderer.height2);
                } else {
                    VillageActionTask task = new VillageActionTask();
                    task.setup(this, 10);
                    // The computed price replaces the placeholder in the looked-up message.
                    Text prefix = GameKeys.lookupString(64218);
                    Text costText = Text.valueOf(game.buildingLimits.priceTable.priceFor(shortfall));
                    Text message = prefix.replace(game.placeholder0, costText);
                    new GameDialog().showWithListeners(GameKeys.lookupString(64210), message, 6, task, null);
                }
            }
        } else {
            VillageActionTask task = new VillageActionTask();
            task.setup(this, 7);
            Text prefix = GameKeys.lookupString(64214);
            // The unlock price comes from the village's money list, indexed by the free slot.
            int index = game.village.findFreeSlot();
            Text costText = Text.valueOf(game.village.fbMoneyList.values[index]);
            Text message = prefix.replace(game.placeholder0, costText);
            new GameDialog().showWithListeners(GameKeys.lookupString(64211), message, 6, task, null);
        }
    }

    /**
     * Replaces the image of HUD element 3, which holds the prompt text.
     */
    public final void setStatusText(Text text) {
        ((TiledImageLayer)this.hud.findById(3)).image = text;
    }

    @Override
    public final void draw(Canvas2 canvas) {
        if (this.initialized) {
            this.hud.posX = (short)Widget.originX(this);
            this.hud.posY = (short)Widget.originY(this);
            this.hud.alpha = Canvas2.blend(this.pointerState, this.opacity);
            // The page counter is one-based, so pageIndex 0 of 3 pages renders as 1:=:3.
            Text text = new Text("").append(this.gridView.pageIndex + 1).append(":=:").append(this.gridView.pageCount);
            this.statusLabel.setShiftedText(text, '0');
            this.hud.draw(canvas);
            Group.drawChildren(this, canvas);
        }
    }

    @Override
    public final void setContent(Actor item) {
    }

    @Override
    public final void runTasks() {
        // One-time construction; later calls go straight to layout and input.
        if (!this.initialized) {
            this.initialized = true;
            this.bounds = game.defaultBounds;
            game.pakCache.pushLayer();
            this.ui = game.createUiCache();
            this.ui.loadScreen(0x6D, -1);
            this.hud = this.ui.createView(0x6D);
            this.hud.width2 = (short)this.screenX;
            this.hud.height2 = (short)this.screenY;
            Text code = new Text("3013");
            NestedEffectLayer effectLayer = (NestedEffectLayer)this.hud.findById(0x20);
            // The effect pak is requested by name before its sprite is put into HUD element 0x20;
            // that sprite's frames then place the band cells.
            game.pakCache.getPak(code);
            effectLayer.effect = game.pakCache.getPakByName(code, null);
            // A village cell built on the same screen serves as the band's cell template and
            // supplies the cell size used below.
            VillageScreen village = new VillageScreen();
            village.scene = village.game.createUiCache();
            village.scene.loadScreen(0x6D, -1);
            village.bind(village.scene.createView(0x6D));
            VillageActionTask task8 = new VillageActionTask();
            task8.setup(this, 8);
            Rect rect1 = this.hud.computeRect(0x20);
            Sprite sprite = effectLayer.effect;
            int frameCount = sprite.frameList.size();
            // One anchor point per frame after the first, used to place the band cells.
            ObjectList points = new ObjectList();
            for (int i = 1; i < frameCount; i = (i + 1)) {
                Margin margin = (Margin)sprite.frameList.get(i);
                Point2 point = new Point2();
                // The anchor x is the frame's left plus half its bottom value, and y is its
                // offsetX plus top; left 10 and bottom 40 give x = 30.
                point.x = margin.left + (margin.bottom / 2);
                short top = margin.top;
                point.y = margin.offsetX + top;
                points.add(point);
            }
            ObjectList rects = new ObjectList();
            int pointCount = points.size();
            for (int i = 0; i < pointCount; i = (i + 1)) {
                Point2 point = (Point2)points.get(i);
                Rect rect = new Rect();
                rects.add(rect);
                // Each band cell is centred horizontally on its anchor with its bottom edge on it,
                // then shifted by half the band area; point.x 100, cell width 40 and area width
                // 200 give x = 180.
                rect.x = point.x - village.screenX / 2 + rect1.width / 2;
                rect.y = point.y - village.screenY + rect1.height / 2;
                rect.width = village.screenX;
                rect.height = village.screenY;
            }
            this.bandView = new BandView();
            BandView.setup(this.bandView, game.village.slots, village, task8, rects);
            Widget.setBounds(this.bandView, rect1.x, rect1.y, rect1.width, rect1.height);
            Group.addChild(this, this.bandView, null);
            // The loaded card is handed to the grid as its cell template.
            BreedingScreen2 screen = new BreedingScreen2();
            screen.load();
            VillageActionTask task1 = new VillageActionTask();
            task1.setup(this, 1);
            VillageActionTask task3 = new VillageActionTask();
            task3.setup(this, 3);
            Rect rect2 = this.hud.computeRect(0x15);
            this.gridView = new GridView();
            ObjectList viewListeners = new ObjectList();
            // A tap reports code 1 and a long press reports code 3.
            GridView.setup(this.gridView, true, viewListeners, screen, task1);
            this.gridView.cellSpacingX = 3;
            this.gridView.cellSpacingY = 0;
            this.gridView.longClickListener = task3;
            Widget.setBounds(this.gridView, rect2.x, rect2.y, rect2.width, rect2.height);
            Group.addChild(this, this.gridView, null);
            // Walker cells draw the chosen pets. Taps report code 4, the list listener uses code
            // 6, and SlotComparator orders the entries by sprite Y.
            BreedWalker walker = new BreedWalker();
            VillageActionTask task4 = new VillageActionTask();
            task4.setup(this, 4);
            VillageActionTask task6 = new VillageActionTask();
            task6.setup(this, 6);
            Rect rect3 = this.hud.computeRect(0x21);
            this.slotList = new SlotList();
            ObjectList items = new ObjectList();
            SlotComparator comparator = new SlotComparator();
            SlotList.setup(this.slotList, items, walker, task4, comparator);
            this.slotList.listener = task6;
            Widget.setBounds(this.slotList, rect3.x, rect3.y, rect3.width, rect3.height);
            Group.addChild(this, this.slotList, null);
            // refreshList reads slotList.items, so it has to run after the slot list exists.
            this.refreshList();
            TiledImageLayer image = (TiledImageLayer)this.hud.findById(3);
            this.statusText = GameKeys.lookupString(64217);
            // The prompt shows the minimum pet level in place of the placeholder.
            Text countText = Text.valueOf(game.village.minPLevel);
            this.statusText = this.statusText.replace(game.placeholder0, countText);
            image.image = this.statusText;
            this.statusLabel = (TextLayer)this.hud.findById(31);
            this.statusLabel.size = -1;
        }
        Group.layoutChildren(this);
        // HUD buttons are ignored while game.screens has pending tasks; the breed animation is
        // queued there.
        if (!Widget.hasPending(game.screens)) {
            // The value returned by renderFrame picks the action: 28 turns to the next page, 30 to
            // the previous page and 34 starts breeding.
            switch (this.hud.renderFrame()) {
                case 28: {
                    this.gridView.nextPage();
                    break;
                }
                case 30: {
                    this.gridView.prevPage();
                    break;
                }
                case 34: {
                    // Breeding needs two chosen pets and a free breeding slot, meaning the first
                    // village slot that is active and not busy; otherwise sound 13 plays with a
                    // message.
                    if (this.slotList.items.size() >= 2) {
                        PetSlot slot;
                        int slotCount = game.village.slots.size();
                        int i = 0;
                        while (true) {
                            if (i >= slotCount) {
                                slot = (PetSlot)null;
                                break;
                            }
                            slot = (PetSlot)game.village.slots.get(i);
                            if (!slot.isBusy() && slot.isActive()) break;
                            i = (i + 1);
                        }
                        if (slot == null) {
                            game.sound.play(13);
                            new MatchScreen().castSpell(GameKeys.lookupString(64208), 6, 1, null);
                            break;
                        }
                        game.sound.play(0);
                        VillageActionTask task9 = new VillageActionTask();
                        task9.setup(this, 9);
                        ResourceAnimation anim = new ResourceAnimation();
                        // The breed animation plays at the screen centre, with task9 (code 9) as
                        // its listener.
                        anim.init(new Text("breed"), 0, ScreenMetrics.getScaledWidth() / 2, ScreenMetrics.getScaledHeight() / 2);
                        anim.listener = task9;
                        Widget.addTask(game.screens, anim);
                        break;
                    }
                    game.sound.play(13);
                    new MatchScreen().castSpell(GameKeys.lookupString(64216), 6, 1, null);
                    break;
                }
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    /**
     * Allows at most two slots, so a third pick only shows a message. Otherwise the pet moves from
     * the grid to the slot list, and reaching two entries switches the prompt.
     */
    public final void addSlot(Pet pet) {
        if (this.slotList.items.size() >= 2) {
            new MatchScreen().castSpell(GameKeys.lookupString(64208), 6, 1, null);
        } else {
            BreedSlot slot = new BreedSlot();
            slot.breed = pet;
            this.slotList.items.add(slot);
            this.gridView.adapter.remove(pet);
            this.slotList.refresh();
            this.gridView.syncCells();
            if (this.slotList.items.size() >= 2) {
                this.setStatusText(GameKeys.lookupString(64215));
            }
        }
    }

    /**
     * Walks backwards so that removeAt does not shift entries not yet checked, removing every slot
     * for this pet; refreshList then brings the pet's template back into the grid.
     */
    public final void removeSlot(Pet pet) {
        for (int i = this.slotList.items.size() - 1; i >= 0; --i) {
            if (((BreedSlot)this.slotList.items.get(i)).breed != pet) continue;
            this.slotList.items.removeAt(i);
        }
        this.setStatusText(this.statusText);
        this.refreshList();
        this.slotList.refresh();
        this.gridView.syncCells();
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final boolean canGoBack() {
        return true;
    }

    @Override
    public final boolean canGoForward() {
        return true;
    }

    @Override
    public final boolean canSkip() {
        return false;
    }

    @Override
    public final void createCopy() {
    }

    @Override
    public final int isEnabled() {
        return -1;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    /**
     * Rebuilds the grid from active pets at or above the minimum level whose template is not
     * already in a slot, then sorts it and keeps one pet per template.
     */
    public final void refreshList() {
        ObjectList pets = game.petData.pets.activePets.views;
        this.gridView.adapter.clear();
        int petCount = pets.size();
        for (int i = 0; i < petCount; ++i) {
            Pet pet = (Pet)pets.get(i);
            // A level equal to minPLevel passes; anything below it is skipped.
            if (PetRoster.isInactive(pet) || pet.getLevel() < game.village.minPLevel) continue;
            int slotCount = this.slotList.items.size();
            int j = 0;
            boolean found = false;
            while (j < slotCount) {
                BreedSlot slot = (BreedSlot)this.slotList.items.get(j);
                if (pet.template.id != slot.breed.template.id) {
                    ++j;
                    continue;
                }
                found = true;
                break;
            }
            if (!found) {
                this.gridView.adapter.add(pet);
            }
        }
        PetSorter sorter = new PetSorter();
        sorter.configure(false, true, true, true, false);
        ViewSorter.sort(this.gridView.adapter, sorter, false);
        // Keep only the first pet of each template.
        for (int i = this.gridView.adapter.size() - 1; i >= 0; --i) {
            // Going from the end, a pet is dropped if any earlier pet shares its template, so the
            // sorter's first choice survives; for example, [A1, B, A2] loses A2.
            Pet pet = (Pet)this.gridView.adapter.get(i);
            for (int j = 0; j < i; ++j) {
                Pet other = (Pet)this.gridView.adapter.get(j);
                if (pet.template.id != other.template.id) continue;
                this.gridView.adapter.removeAt(i);
                break;
            }
        }
    }
}
