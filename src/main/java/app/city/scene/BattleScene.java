/*
 * Hosts the feeding mode. It holds six feeding slots and the selected pet as model. prepare builds
 * two child panels, the experience panel BattleController and the pet list CityMapScene, centres
 * each in a region of the scene's layer tree and slides it in. The panels read back through
 * container: totalScore and locate turn placed pets into a preview level, and clearOccupied
 * refreshes both panels after slots change, so it needs prepare to have run. When the screen
 * switches to another mode handler, runTasks fades the scene out and removes it.
 */
package app.city.scene;

import app.anim.BoundsAction;
import app.anim.FadeAction;
import app.dialog.ItemCell;
import app.dialog.PagedList;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.MessageLookup;
import app.model2.Pet;
import app.model2.PetSlotStats;
import app.screen.GameScreen;
import app.screen.ModeHandler;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

public final class BattleScene extends ModeHandler {

    /**
     * 6-slot array of {@link Pet}s placed for feeding. {@code null}
     * for empty slots.
     */
    public ObjectList occupied = null;

    /**
     * Skin cache used to build the scene's layer tree.
     */
    public UiCache skin;

    /** Pet list panel. */
    public CityMapScene boardA = (CityMapScene) UNSET;

    /** Experience panel of the selected pet. */
    public BattleController boardB = (BattleController) UNSET;

    /** Root node of the scene's layer tree. */
    public LayoutNode node;

    /**
     * The slot list is sized to six here, and every loop walks occupied.size(), so this size sets
     * the slot count.
     */
    public BattleScene() {
        this.bounds = host.villageBounds;
        skin = host.createUiCache();
        occupied = new ObjectList();
        occupied.setSize(0x6);
    }

    /**
     * Experience that feeding {@code rhs} gives to {@code lhs}: the exp
     * value of {@code rhs}'s level, raised for the same type, lowered for
     * another family, times the configured multiplier.
     */
    private int scorePetPair(Pet lhs, Pet rhs) {
        // Example with stat2 100 and bonusPercent 20: the same template id gives 120, the same
        // family with a different id gives 100, and another family gives 80, each then times
        // expMultiplier.
        int level = rhs.getLevel();
        PetSlotStats slot = host.petData.petSlots.getSlotAt(level);
        int score = slot.getStat2();
        if (rhs.template.family == lhs.template.family) {
            if (rhs.template.id == lhs.template.id) {
                // The bonus multiplies before dividing and truncates, so bonusPercent 15 on score
                // 7 adds 105/100 = 1.
                score += host.feedConfig.bonusPercent * score / 100;
            }
        } else {
            score -= host.feedConfig.bonusPercent * score / 100;
        }
        return score * host.feedConfig.expMultiplier;
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        skin.clear();
        Group.updateChildren(this);
    }

    @Override
    public final void queueTask(Action task) {
        Widget.addTask(this, task);
    }

    @Override
    public final void addChild(Widget child, Action task) {
        Group.addChild(this, child, task);
    }

    /**
     * Bind the selected {@link Pet}: clears the slots and refreshes both
     * panels for the new pet.
     */
    @Override
    public final void setModel(Pet pet) {
        // Slots are cleared while the panels still hold the old pet. startIntro then rebuilds the
        // grid and runs its refresh against the new model.
        this.clearOccupied();
        this.model = pet;

        if (this.boardB != null) {
            BattleController controller = this.boardB;
            controller.board = pet;
            controller.startIntro();
        }

        if (this.boardA != null) {
            CityMapScene map = this.boardA;
            map.selectedBuilding = pet;
            map.refreshBuildTargets();
            map.refreshPetTargets();
        }
    }

    @Override
    public final void prepare(GameScreen host, Pet pet) {
        this.model = pet;
        skin.loadScreen(30, -1);

        this.node = skin.createView(30);
        node.resourceId = 0;

        // The scene's own tree spans the full screenX by screenY area from the origin.
        this.node.setBounds(0, 0, screenX, screenY);
        Group.addChild(host, this, null);
        this.enabled = true;

        // Element 5 of the scene tree is the region the experience panel is centred in.
        Rect controllerSlot = this.node.computeRect(0x5);

        this.boardB = new BattleController();
        BattleController controller = this.boardB;
        controller.board = pet;

        controller.skin.loadScreen(30, -1);
        controller.node = controller.skin.createView(30);
        controller.node.resourceId = 3;
        controller.node.hasPendingTasks();
        // Centres the panel and shrinks the rect to its size: a 400-wide region at x 40 holding a
        // 300-wide panel moves x to 90 and sets the width to 300.
        controllerSlot.x += (controllerSlot.width - controller.node.width2) / 2;
        controllerSlot.y += (controllerSlot.height - controller.node.height2) / 2;
        controllerSlot.width = controller.node.width2;
        controllerSlot.height = controller.node.height2;

        // Slide in from the left edge.
        BoundsAction controllerSlide = new BoundsAction();
        // The panel animates from x = -width, just off the left edge, to the centred slot, keeping
        // y and size.
        BoundsAction.start(controllerSlide, controller, false, 6, 0 - controllerSlot.width, controllerSlot.y,
                controllerSlot.width, controllerSlot.height, controllerSlot.x, controllerSlot.y,
                controllerSlot.width, controllerSlot.height);
        // The panel is added before startIntro, because refreshSlotStates casts container to
        // BattleScene.
        Group.addChild(this, controller, controllerSlide);
        // These lookups must come before startIntro, which reads area and board, and before draw,
        // which reads bounds16, label and the bars.
        controller.bounds16 = controller.node.computeRect(23);
        controller.label = (TextLayer) controller.node.findById(25);
        controller.hpBarA = (SpriteLayer) controller.node.findById(7);
        controller.hpBarB = (SpriteLayer) controller.node.findById(23);
        controller.hpBarC = (SpriteLayer) controller.node.findById(8);
        controller.area = controller.node.computeRect(9);
        controller.startIntro();

        Rect mapSlot = this.node.computeRect(0x3);

        this.boardA = new CityMapScene();
        CityMapScene map = this.boardA;
        map.selectedBuilding = pet;

        map.animator.loadScreen(30, -1);
        map.primaryView = map.animator.createView(30);
        map.primaryView.resourceId = 4;
        map.primaryView.hasPendingTasks();

        // The secondary view is a copy of the primary one with its own resource id, and it is the
        // one given the centred bounds.
        map.secondaryView = map.primaryView.createCopy();
        map.secondaryView.resourceId = 5;

        map.labelView = (TiledImageLayer) map.primaryView.findById(2);
        map.spriteHolder = (TextLayer) map.primaryView.findById(34);
        map.bounds17 = map.primaryView.computeRect(1);
        Rect listArea = map.primaryView.computeRect(6);

        CityActionListener listener = new CityActionListener();
        listener.setContext(map, 0);
        ObjectList labels = new ObjectList();
        labels.add(MessageLookup.getMessage(438932));
        // The second tab label is added only when reserve pets exist, so the list holds one or two
        // entries.
        if (map.host.petData.pets.reservePets.views.size() > 0) {
            labels.add(MessageLookup.getMessage(438901));
        }
        ItemCell itemCell = new ItemCell();
        itemCell.init(true);
        map.modeController = new PagedList();

        PagedList.init(map.modeController, true, labels, itemCell, listener);
        map.modeController.spacing = 1;
        map.modeController.left = listArea.x;
        map.modeController.top = listArea.y;
        map.modeController.resizeToContent();
        // After resizeToContent the list's screenX is saved in pendingIndex, and its screenY is
        // then forced to the list area's height.
        map.pendingIndex = map.modeController.screenX;
        map.modeController.screenY = listArea.height;
        map.modeController.scrollPos = 0;
        map.modeController.selectedIndex = 0;
        Group.addChild(map, map.modeController, null);
        mapSlot.x += (mapSlot.width - map.primaryView.width2) / 2;
        mapSlot.y += (mapSlot.height - map.primaryView.height2) / 2;
        mapSlot.width = map.primaryView.width2;
        mapSlot.height = map.primaryView.height2;
        map.secondaryView.setBounds(mapSlot.x, mapSlot.y, mapSlot.width, mapSlot.height);

        // Slide in from the panel's own width.
        BoundsAction mapSlide = new BoundsAction();
        BoundsAction.start(mapSlide, map, false, 6, map.screenX,
                mapSlot.y, mapSlot.width, mapSlot.height, mapSlot.x, mapSlot.y, mapSlot.width, mapSlot.height);
        Group.addChild(this, map, mapSlide);
        map.switchMode();
    }

    @Override
    public final void draw(Canvas2 g) {
        node.posX = (short) Widget.originX(this);
        node.posY = (short) Widget.originY(this);
        node.alpha = Canvas2.blend(this.opacity, this.pointerState);
        node.draw(g);
        Group.drawChildren(this, g);
    }

    /**
     * Total experience that all occupied slots give to the current pet.
     * {@code extra} is an optional additional Pet to include.
     */
    public final int totalScore(Pet extra) {
        // extra scores a pet that is not placed; every caller here passes null. Placed pets worth
        // 120 and 80 give 200.
        int total = extra != null ? scorePetPair(model, extra) : 0;
        int count = this.occupied.size();
        for (int index = 0; index < count; ++index) {
            Pet placed = (Pet) this.occupied.get(index);
            total = placed != null ? scorePetPair(model, placed) + total : total;
        }
        return total;
    }

    /**
     * Walk the level table from the pet's level, adding {@code extraExp}
     * to its current experience. Returns {@code {remainderInLevel, targetLevel}};
     * past the last level the last entry's exp and the table size plus one.
     */
    public final IntList locate(int extraExp) {
        int level = model.getLevel();
        IntList result = new IntList();
        boolean maxedOut = false;
        // Example: level 3 with 40 exp and extraExp 100 gives 140. Level 3 needs 100, leaving 40
        // at level 4. Level 4 needs 150, so the walk stops and returns {40, 4}.
        int remaining = this.model.getLevelExp() + extraExp;

        while (true) {
            PetSlotStats slot = host.petData.petSlots.getSlotAt(level);
            if (slot == null) {
                maxedOut = true;
                break;
            }
            int needed = slot.getStat2();
            if (remaining < needed) {
                break;
            }
            ++level;
            remaining -= needed;
        }

        if (maxedOut) {
            // Past the table's end the result is the last entry's requirement with level size + 1,
            // e.g. level 51 for a 50-entry table.
            int lastIndex = host.petData.petSlots.petList.size() - 1;
            PetSlotStats last = (PetSlotStats) host.petData.petSlots.petList.get(lastIndex);
            int cappedLevel = host.petData.petSlots.petList.size() + 1;
            result.add(last.getStat2());
            result.add(cappedLevel);
        } else {
            result.add(remaining);
            result.add(level);
        }
        return result;
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Once no tasks are pending and the screen's active handler is another one, the scene
        // fades from 255 to 0, removes itself with that fade, and skips input dispatch.
        if (!Widget.hasPending(this)) {
            GameScreen screen = (GameScreen) container;
            if (screen != null && screen.modeHandler != this) {
                FadeAction fade = new FadeAction();
                FadeAction.start(fade, this, true, 0x6, 255, 0);
                this.container.removeChild(this, fade);
                return;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget child, Action task) {
        Group.removeChild(this, child, task);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    /**
     * Empty all 6 slots and refresh both panels.
     */
    public final void clearOccupied() {
        // Slots are emptied in place, so the list keeps its six entries.
        int count = this.occupied.size();
        for (int index = 0; index < count; ++index) {
            this.occupied.set(index, null);
        }

        this.boardB.refreshSlotStates();
        this.boardA.refreshBuildTargets();
        this.boardA.refreshPetTargets();
    }

    /**
     * Count the number of occupied slots.
     *
     * @return count (max 6).
     */
    public final int countOccupied() {
        int count = this.occupied.size();
        int placed = 0;
        for (int index = 0; index < count; ++index) {
            placed = (Pet) this.occupied.get(index) != null ? placed + 1 : placed;
        }
        return placed;
    }

}
