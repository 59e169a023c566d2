/*
 * Shows the player's active pets in a paged grid (villager) and the magic-space cells in a panel
 * (walker), and builds both lazily on the first runTasks call. A long press on a pet is hit-tested
 * against the cells by a code-1 VillageActionHandler. That handler either opens the buy or
 * cooldown dialog through requestCellPurchase or requestCellAction, or calls placeCell. placeCell
 * hides the pet in the grid, loads a cursor sprite for it over the cell and opens a MagicPanel
 * with a fade. Each frame draw renders the layout, a page indicator, the children and, once its
 * resource has loaded, the cursor. clearSelection undoes the hiding and drops the cursor.
 */
package game.village.magic;

import engine.Actor;
import app.anim.FadeAction;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.PanelView;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.TiledImageLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.scene.Scene;
import app.sprite.Sprite;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import app.model2.Pet;
import m.av.pet.PetTemplates;
import m.au.magicspace.CellNames;
import m.au.magicspace.NpcEntry;

public final class VillageScreen extends Scene {
    /**
     * Guards the one-time build in runTasks; draw renders nothing until it is set.
     */
    public boolean initialized;
    public UiCache scene;
    public LayoutNode sprite;
    public TextLayer mapObject;
    /**
     * Stays false after placeCell until the cursor's stage has loaded; once true, the cursor is
     * animated and drawn every frame.
     */
    public boolean moved;
    public ObjectList items = null;
    public PanelView walker = (PanelView) VillageScreen.EMPTY;
    public GridView villager = (GridView) VillageScreen.EMPTY;
    /**
     * Set by placeCell and cleared by clearSelection; while null, draw skips the cursor entirely.
     */
    public Sprite cellCursor = null;

    /**
     * The pet is marked suppressed, and a cursor sprite is fetched from the pak cache by the pet's
     * template id.
     */
    public final void placeCell(SpellAuraSprite cellSprite, VillageNpc npc) {
        npc.suppressed = true;
        this.cellCursor = this.game.pakCache.getPakById(npc.target.template.id, null);
        this.moved = false;

        // Centres the cursor horizontally and puts it on the cell's bottom edge: a cell at origin
        // (100, 60) sized 40x50 gives (120, 110).
        int x = Widget.originX(cellSprite) + cellSprite.screenX / 2;
        this.cellCursor.setScreenX(x);
        int y = Widget.originY(cellSprite) + cellSprite.screenY;
        this.cellCursor.setScreenY(y);

        MagicPanel panel = new MagicPanel();
        panel.target = npc.target;
        // 1-based, matching the cellIndex sent with clearcd.
        panel.magicIndex = cellSprite.slot.index + 1;
        panel.menu = this;
        panel.scene.loadScreen(101, -1);
        panel.layoutNode = panel.scene.createView(101);
        panel.layoutNode.resourceId = 22;
        // Because width2 and height2 equal the panel size, the centring offsets passed to
        // beginInteraction come out as zero.
        panel.layoutNode.width2 = (short) panel.screenX;
        panel.layoutNode.height2 = (short) panel.screenY;
        FadeAction fade = new FadeAction();
        FadeAction.start(fade, panel, false, 6, 0, 255);
        Widget.beginInteraction(panel, fade, (panel.screenX - panel.layoutNode.width2) / 2, (panel.screenY - panel.layoutNode.height2) / 2, panel.layoutNode.width2, panel.layoutNode.height2);

        LayoutNode sprites = panel.layoutNode;

        sprites.findById(32);
        panel.label = CellNames.cellKey(326597);
        sprites.findById(33);
        panel.labelFont = CellNames.cellKey(326596);

        // The first five NPC entries fill the image layers with ids 18, 19, 20, 22 and 23 in
        // order; npcs must hold at least five entries.
        NpcEntry entry = (NpcEntry) panel.game.magicSpace.npcs.get(0);
        TiledImageLayer slot = (TiledImageLayer) panel.layoutNode.findById(18);
        slot.image = panel.game.nameTable.nameOf(entry.npcId);

        entry = (NpcEntry) panel.game.magicSpace.npcs.get(1);
        slot = (TiledImageLayer) panel.layoutNode.findById(19);
        slot.image = panel.game.nameTable.nameOf(entry.npcId);

        entry = (NpcEntry) panel.game.magicSpace.npcs.get(2);
        slot = (TiledImageLayer) panel.layoutNode.findById(20);
        slot.image = panel.game.nameTable.nameOf(entry.npcId);

        entry = (NpcEntry) panel.game.magicSpace.npcs.get(3);
        slot = (TiledImageLayer) panel.layoutNode.findById(22);
        slot.image = panel.game.nameTable.nameOf(entry.npcId);

        entry = (NpcEntry) panel.game.magicSpace.npcs.get(4);
        slot = (TiledImageLayer) panel.layoutNode.findById(23);
        slot.image = panel.game.nameTable.nameOf(entry.npcId);

        panel.bounds9 = panel.layoutNode.computeRect(8);
        // The same refresh runs again when a 7101 response reaches VillageDialogListener.
        panel.refreshSpellIcons();
    }

    @Override
    public final Rect findById(int id) {
        return null;
    }

    @Override
    public final void update() {
        // Clears the UI cache and pops a pak-cache layer, the counterparts of createUiCache and
        // pushLayer in the build.
        this.scene.clear();
        Group.updateChildren(this);
        this.game.pakCache.popLayer();
    }

    @Override
    public final void setContent(Actor content) {
    }

    @Override
    public final void runTasks() {
        ObjectList pets;
        // Only the first call builds the views; every call then lays out children, checks the page
        // buttons and dispatches input.
        if (!this.initialized) {
            this.initialized = true;
            this.game.pakCache.pushLayer();
            this.scene = this.game.createUiCache();
            this.items = new ObjectList();
            this.scene.loadScreen(101, -1);
            this.sprite = this.scene.createView(101);
            this.sprite.width2 = (short) this.screenX;
            this.sprite.height2 = (short) this.screenY;
            // Active pets are copied into items and then sorted with MagicItemComparator, so the
            // grid's order differs from the pet list's.
            pets = this.game.petData.pets.activePets.views;
            this.items.clear();
            int petCount = pets.size();
            for (int i = 0; i < petCount; i++) {
                this.items.add((Pet) pets.get(i));
            }
            MagicItemComparator selection = new MagicItemComparator();
            ViewSorter.sort(this.items, selection, false);
            VillageNpc filler = new VillageNpc();
            filler.createScene();
            VillageActionHandler selectionHandler = new VillageActionHandler();
            // The code-1 handler becomes the grid's long-click listener, which links a pet press
            // to a walker cell.
            selectionHandler.init(this, 1);
            Rect rect = this.sprite.computeRect(21);
            this.villager = new GridView();
            GridView.setup(this.villager, true, this.items, filler, null);
            this.villager.longClickListener = selectionHandler;
            this.villager.cellSpacingX = 3;
            this.villager.cellSpacingY = 0;
            int left = rect.x;
            int top = rect.y;
            Widget.setBounds(this.villager, left, top, rect.width, rect.height);
            Group.addChild(this, this.villager, null);
            VillageActionHandler villageActionHandler = new VillageActionHandler();
            // Given to the walker panel, so a cell callback opens the buy or cooldown dialog for
            // the selected cell.
            villageActionHandler.init(this, 2);
            // Rect 6 is the walker's area; the nine slot rects (46 to 54) are shifted into its
            // coordinates, so a slot at (230, 80) in a walker at (200, 50) becomes (30, 30).
            Rect expected = this.sprite.computeRect(6);
            // Built once with its own UI cache and layout and handed to PanelView.setup along with
            // the cells.
            SpellAuraSprite responseComponent = new SpellAuraSprite();
            responseComponent.scene = responseComponent.game.createUiCache();
            responseComponent.scene.loadScreen(101, -1);
            responseComponent.bindLayout(responseComponent.scene.createView(101));
            // slot rectangles, made relative to the walker area
            ObjectList slots = new ObjectList();
            Rect entry = this.sprite.computeRect(46);
            entry.x -= expected.x;
            entry.y -= expected.y;
            slots.add(entry);
            Rect entry2 = this.sprite.computeRect(47);
            entry2.x -= expected.x;
            entry2.y -= expected.y;
            slots.add(entry2);
            Rect entry3 = this.sprite.computeRect(48);
            entry3.x -= expected.x;
            entry3.y -= expected.y;
            slots.add(entry3);
            Rect entry4 = this.sprite.computeRect(49);
            entry4.x -= expected.x;
            entry4.y -= expected.y;
            slots.add(entry4);
            Rect entry5 = this.sprite.computeRect(50);
            entry5.x -= expected.x;
            entry5.y -= expected.y;
            slots.add(entry5);
            Rect entry6 = this.sprite.computeRect(51);
            entry6.x -= expected.x;
            entry6.y -= expected.y;
            slots.add(entry6);
            Rect entry7 = this.sprite.computeRect(52);
            entry7.x -= expected.x;
            entry7.y -= expected.y;
            slots.add(entry7);
            Rect entry8 = this.sprite.computeRect(53);
            entry8.x -= expected.x;
            entry8.y -= expected.y;
            slots.add(entry8);
            Rect entry9 = this.sprite.computeRect(54);
            entry9.x -= expected.x;
            entry9.y -= expected.y;
            slots.add(entry9);
            this.walker = new PanelView();
            PanelView.setup(this.walker, this.game.magicSpace.cells, responseComponent, villageActionHandler, slots);
            Widget.setBounds(this.walker, expected.x, expected.y, expected.width, expected.height);
            Group.addChild(this, this.walker, null);
            this.mapObject = (TextLayer) this.sprite.findById(31);
            this.mapObject.size = -1;
        }
        Group.layoutChildren(this);
        // Page buttons are read only while the screen has no pending tasks: frame id 28 moves the
        // grid forward a page, 30 back.
        if (!Widget.hasPending(this)) {
            // page buttons of the pet grid
            switch (this.sprite.renderFrame()) {
                case 28:
                    this.villager.nextPage();
                    break;
                case 30:
                    this.villager.prevPage();
                    break;
                default:
                    break;
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final boolean hasPendingTasks() {
        return Widget.hasPending(this);
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget layout, Action child) {
        Group.addChild(this, layout, child);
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
    public final Actor renderFrame() {
        return null;
    }

    @Override
    public final Widget findChild(Text id, boolean deep) {
        return Group.findChildAt(this, id, deep);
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

    @Override
    public final void draw(Canvas2 renderTarget) {
        if (this.initialized) {
            // The layout follows the screen's origin every frame, and its alpha combines opacity
            // with pointerState.
            this.sprite.posX = (short) Widget.originX(this);
            this.sprite.posY = (short) Widget.originY(this);
            this.sprite.alpha = Canvas2.blend(this.opacity, this.pointerState);
            // page indicator "current:=:total"
            Text text = new Text("").append(this.villager.pageIndex + 1).append(":=:").append(this.villager.pageCount);
            // The page index is 0-based, so page 0 of 3 shows as 1:=:3.
            this.mapObject.setShiftedText(text, '0');
            this.sprite.draw(renderTarget);
            Group.drawChildren(this, renderTarget);

            // Once the cursor's stage has loaded it is made visible and scaled uniformly from the
            // selected pet's effect scaleX, which is used for both axes.
            if (this.cellCursor != null) {
                if (this.cellCursor.stage.isLoaded()) {
                    this.moved = true;
                    this.cellCursor.visible = true;
                    VillageNpc npc = (VillageNpc) this.villager.children.get(this.villager.selectedIndex);
                    this.cellCursor.scaleX = npc.effectSprite.effect.scaleX;
                    this.cellCursor.scaleY = npc.effectSprite.effect.scaleX;
                }

                if (this.moved) {
                    this.cellCursor.cycleFrame();
                    this.cellCursor.draw(renderTarget, 0, 0);
                }
            }
        }
    }

    /**
     * The price for the current magic level is inserted at placeholder0, and confirming the dialog
     * runs a code-5 handler that sends buycell.
     */
    public final void requestCellPurchase() {
        Text price = Text.valueOf(this.game.magicSpace.cellFbMoney.values[this.game.magicSpace.magicLevel]);
        Text cost = CellNames.cellKey(326601).replace(this.game.placeholder0, price);
        VillageActionHandler villageActionHandler = new VillageActionHandler();
        villageActionHandler.init(this, 5);
        new GameDialog().showWithListeners(CellNames.cellKey(326599), cost, 6, villageActionHandler, null);
    }

    /**
     * The remaining cooldown is priced with cooldownPrices, and confirming the dialog runs a
     * code-4 handler that sends clearcd.
     */
    public final void requestCellAction() {
        int timeNow = this.game.clock.now();
        SpellAuraSprite cellInfo = (SpellAuraSprite) this.walker.children.get(this.walker.selectedIndex);
        VillageActionHandler villageActionHandler = new VillageActionHandler();
        villageActionHandler.init(this, 4);
        int amount = cellInfo.slot.cdEndTime - timeNow;
        Text cost = Text.valueOf(this.game.cooldownPrices.priceFor(amount));

        Text text = PetTemplates.findPet(330630).replace(this.game.placeholder0, cost);

        new GameDialog().showWithListeners(PetTemplates.findPet(330622), text, 6, villageActionHandler, null);

        // Clearing these stops a stale pet from being placed on a later 7103; the long-press path
        // sets them again right after this call.
        this.game.magicSpace.petData = null;
        this.game.magicSpace.spaceData = null;
    }

    @Override
    public final void removeChild(Widget child, Action action) {
        Group.removeChild(this, child, action);
    }

    /**
     * Reverses placeCell: the selected grid pet is shown again, and dropping the cursor stops draw
     * from rendering it. A valid grid selection is needed.
     */
    public final void clearSelection() {
        VillageNpc selection = (VillageNpc) this.villager.children.get(this.villager.selectedIndex);
        selection.suppressed = false;
        this.cellCursor = null;
    }
}
