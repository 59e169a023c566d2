/*
 * Drives the guild pet panel. On its first task pass it builds the layout, a roster grid of the
 * player's pets and a slot grid bound to the guild's slot list, then asks the server for guild pet
 * info. Until that reply sets infoLoaded, each pass only lays out and dispatches input to
 * children. After that, each pass also refreshes the page labels and the counter, handles layout
 * buttons and throttles sync requests while input is held. Clicks and long presses go to
 * PetActionHandler, which calls back into the placement and removal methods here.
 * PetResponseHandler finds this screen by name and rebuilds the roster after successful replies.
 */
package app.guild.pet.screen;

import engine.Actor;
import app.config.AppState;
import app.config.GameState;
import app.dialog.GameDialog;
import app.dialog.GridView;
import app.guild.GuildInfo;
import app.guild.ItemNames;
import app.guild2.GuildNavigator;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.mathutil.Canvas2;
import app.mathutil.Input;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import m.bc.pm.PmSyncDispatcher;
import app.model2.Pet;
import app.model2.PetSorter;
import app.scene.Scene;
import app.stack.ViewSorter;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.guild.GuildRequests;

/**
 * Guild pet management screen.
 *
 * Scene resources are loaded through the shared UI cache and guild pet
 * metadata is requested from the server before the panel accepts
 * interaction.
 */
public final class GuildPetScreen extends Scene {
    /**
     * Tracks whether the scene has completed its one-time bootstrap steps.
     */
    public boolean initialized;

    /**
     * Shared UI cache/layout state used when materializing the layout tree.
     */
    public UiCache uiCache;

    /**
     * Root layout for the guild pet panel after it is loaded from the shared
     * view cache.
     */
    public LayoutNode layout;

    /**
     * Text field showing a counter value from the player stats, abbreviated
     * above 10000.
     */
    public TextLayer countField;

    /**
     * Pet roster view listing the pets that are not assigned to a guild-pet
     * slot.
     */
    public GridView leftPetList;

    /**
     * Grid of guild-pet slots backed by the guild's slot list.
     */
    public GridView rightPetList;

    /**
     * Page indicator text for the roster view.
     */
    public TextLayer slotOneField;

    /**
     * Page indicator text for the slot grid.
     */
    public TextLayer slotTwoField;

    /**
     * Guards frame logic until guild pet metadata has been loaded from the
     * server.
     */
    public boolean infoLoaded;

    /**
     * Delay used to throttle sync requests while input is held.
     */
    public int refreshInterval;

    /**
     * Time after which another sync request may be sent.
     */
    public int nextRefreshTime;

    /**
     * Both grids stay null until the first runTasks pass builds them, so slotAt, refreshPets and
     * onPetClicked depend on that pass having run.
     */
    public GuildPetScreen() {
        this.leftPetList = null;
        this.rightPetList = null;

        // PetResponseHandler looks this screen up under this same name, so the two strings must
        // match for replies to reach it.
        this.bounds = new Text("Subscreen_GuildPet");
    }

    /**
     * Resolves the guild-pet slot index at a screen coordinate over the slot
     * grid, or -1 when the coordinate lies outside of it.
     */
    public final int slotAt(int x, int y) {
        // The test uses left/top as the origin and screenX/screenY as width and height. All edges
        // are exclusive, so a point exactly on the grid's left or top edge yields -1.
        GridView girdView2 = rightPetList;
        boolean inPanel = false;
        if ((x > girdView2.left ? 1 : 0) != 0) {
            GridView girdView3 = rightPetList;
            if ((y > girdView3.top ? 1 : 0) != 0) {
                GridView girdView4 = rightPetList;
                if ((x < girdView4.left + girdView4.screenX ? 1 : 0) != 0) {
                    GridView girdView5 = rightPetList;
                    if (y < girdView5.top + girdView5.screenY) {
                        inPanel = true;
                    }
                }
            }
        }
        if (!inPanel) {
            return -1;
        }
        GridView girdView6 = rightPetList;
        // Cells are 80 by 75 pixels, three per row, six per page. Example: x = left + 170, y = top
        // + 80 on pageIndex 1 gives 2 + 1 * 3 + 6 = 11. The result can be at or past the slot list
        // size, so callers compare it against that size.
        return ((x - girdView6.left) / 80) + ((y - girdView6.top) / 75) * 3 + (rightPetList.pageIndex * 6);
    }

    @Override
    public final Widget findChild(Text name, boolean z) {
        return Group.findChildAt(this, name, z);
    }

    @Override
    public final Rect findById(int i) {
        return null;
    }

    @Override
    public final void update() {
        // The cache is cleared before the children update, and the pak layer pushed during the
        // runTasks bootstrap is popped afterwards.
        uiCache.clear();
        Group.updateChildren(this);
        game.pakCache.popLayer();
    }

    @Override
    public final void queueTask(Action action) {
        Widget.addTask(this, action);
    }

    @Override
    public final void addChild(Widget view, Action action) {
        Group.addChild(this, view, action);
    }

    /**
     * Opens the pet action panel for a clicked pet; pets in the roster get
     * the placement action, the others the removal action.
     */
    public final void onPetClicked(Pet pet) {
        GridView gridView = this.leftPetList;
        // A pet found in the roster adapter is unassigned and gets mode 2, which places it in the
        // first empty slot. Any other pet is treated as already placed and gets mode 5, which
        // removes it from its slot.
        if (gridView.adapter.indexOf(pet) >= 0) {
            PetActionHandler petActionHandler = new PetActionHandler();
            petActionHandler.setTarget(this, 2);
            new BuildingPanel().showBuilding(pet, petActionHandler);
        } else {
            PetActionHandler petActionHandler2 = new PetActionHandler();
            petActionHandler2.setTarget(this, 5);
            new BuildingPanel().showBuilding(pet, petActionHandler2);
        }
        Input.reset();
    }

    /**
     * Sends a guild pet assignment request for the provided pet and target
     * slot.
     */
    public final void requestPetPlacement(Pet pet, int i) {
        PetResponseHandler responseHandler = new PetResponseHandler();
        GuildRequests guild = game.session.guildRequests;
        // The slot index is sent together with the pet id, and the reply goes to a fresh
        // PetResponseHandler. removePetFromSlot sends this same request with id 0.
        GuildRequests.requestPetSetPet(i, pet.petId, responseHandler);
    }

    @Override
    public final void draw(Canvas2 canvas2) {
        // Nothing is drawn until the runTasks bootstrap has created the layout.
        if (!initialized) {
            return;
        }
        LayoutNode layoutNode = layout;
        // The layout is moved to the widget origin on every frame, so it follows the screen's
        // position.
        layoutNode.posX = (short) Widget.originX(this);
        LayoutNode layoutNode3 = layout;
        layoutNode3.posY = (short) Widget.originY(this);

        LayoutNode layoutNode4 = layout;
        layoutNode4.alpha = Canvas2.blend(this.opacity, this.pointerState);
        LayoutNode layoutNode5 = layout;
        layoutNode5.draw(canvas2);
        // Children are drawn after the layout, so the two grids appear on top of it.
        Group.drawChildren(this, canvas2);
    }

    @Override
    public final void setContent(Actor value) {
    }

    @Override
    public final void runTasks() {
        // The one-time bootstrap loads screen resources, builds both grids and sends the info
        // request. The pak layer it pushes is popped in update.
        if (!initialized) {
            initialized = true;
            this.refreshInterval = 60;
            // Starting the throttle at the current time means the first held press can send a sync
            // request once the clock has moved past this value.
            this.nextRefreshTime = game.clock.now();
            game.pakCache.pushLayer();
            this.uiCache = game.createUiCache();
            this.uiCache.loadScreen(152, -1);
            this.layout = this.uiCache.createView(152);
            LayoutNode layoutNode = this.layout;
            layoutNode.width2 = (short) this.screenX;
            LayoutNode layoutNode2 = this.layout;
            layoutNode2.height2 = (short) this.screenY;
            this.countField = (TextLayer) this.layout.findById(9);

            // In the roster grid, a tap (mode 1) opens the pet action panel and a long press (mode
            // 3) places the pet on the slot under the pointer. Its list starts empty and is filled
            // by refreshPets.
            UnitPanel abstractTileButtonWidget = new UnitPanel();
            abstractTileButtonWidget.createScene();
            PetActionHandler petActionHandler = new PetActionHandler();
            petActionHandler.setTarget(this, 1);
            PetActionHandler petActionHandler2 = new PetActionHandler();
            petActionHandler2.setTarget(this, 3);
            Rect rect = this.layout.computeRect(21);
            this.leftPetList = new GridView();
            ObjectList objectList = new ObjectList();
            GridView.setup(this.leftPetList, true, objectList, abstractTileButtonWidget, petActionHandler);
            this.leftPetList.cellSpacingX = 0;
            this.leftPetList.cellSpacingY = 0;
            this.leftPetList.longClickListener = petActionHandler2;
            Widget.setBounds(this.leftPetList, rect.x, rect.y, rect.width, rect.height);
            Group.addChild(this, this.leftPetList, (Action) null);

            CastlePanel castlePanel = new CastlePanel();
            castlePanel.setupScene(this);
            PetActionHandler petActionHandler3 = new PetActionHandler();
            petActionHandler3.setTarget(this, 6);
            Rect rect2 = this.layout.computeRect(20);
            this.rightPetList = new GridView();
            // The slot grid is bound directly to the guild slot list, so after syncCells it shows
            // whatever that list holds. It has no tap handler. Long presses use mode 6 to move a
            // placed pet or remove it.
            GridView.setup(this.rightPetList, true, game.guild.myGuildPet.pets, castlePanel, null);
            this.rightPetList.cellSpacingX = 0;
            this.rightPetList.cellSpacingY = 0;
            this.rightPetList.longClickListener = petActionHandler3;
            Widget.setBounds(this.rightPetList, rect2.x, rect2.y, rect2.width, rect2.height);
            Group.addChild(this, this.rightPetList, (Action) null);
            this.slotOneField = (TextLayer) this.layout.findById(31);
            this.slotOneField.size = -1;
            this.slotTwoField = (TextLayer) this.layout.findById(24);
            this.slotTwoField.size = -1;
            PetResponseHandler responseHandler = new PetResponseHandler();
            GuildRequests guild = game.session.guildRequests;
            GameState gameState = GameState.getInstance();
            Text n_villagecp = new Text("villagecp");
            Text n_guild = new Text("guild");
            Text n_actPetGetInfo = new Text("actPetGetInfo");
            JsonObject jSONObject = new JsonObject();
            // Requests guild pet info with code 7025. The 7025 branch of PetResponseHandler sets
            // infoLoaded and fills the roster on success, or switches scene on failure.
            gameState.session.send(AppState.getInstance().baseUrl, n_villagecp, n_guild, n_actPetGetInfo, 7025, jSONObject, false, true, false, responseHandler);
        }

        Group.layoutChildren(this);
        // Frame logic waits for two things: the info reply, and a root screen with no pending
        // tasks.
        if (!Widget.hasPending(game.rootScreen) && this.infoLoaded) {
            if (Input.isPressed()) {
                int now = game.clock.now();
                // This throttles sync requests while input is held. With refreshInterval 60 and
                // now 1000, a request is sent only if nextRefreshTime is below 1000, and the next
                // one then waits until the clock passes 1060.
                if (this.nextRefreshTime < now) {
                    PmSyncDispatcher pmSync = game.session.pmSync;
                    PmSyncDispatcher.requestNewPm();
                    this.nextRefreshTime = now + this.refreshInterval;
                }
            }

            // Page numbers are shown one-based: pageIndex 0 with pageCount 3 gives "1:=:3".
            Text leftPageText = new Text("").append(this.leftPetList.pageIndex + 1).append(":=:").append(this.leftPetList.pageCount);
            this.slotOneField.setShiftedText(leftPageText, '0');
            this.slotOneField.visible = true;
            Text rightPageText = new Text("").append(this.rightPetList.pageIndex + 1).append(":=:").append(this.rightPetList.pageCount);
            this.slotTwoField.setShiftedText(rightPageText, '0');
            this.slotTwoField.visible = true;
            new Text();
            // Values of attribute 2 above 10000 are shown as their quotient by 10000 followed by
            // ';'. For example, 25300 gives "2;", while values up to 10000 are shown in full.
            int countValue = game.player.attributes.get(2);
            Text countText;
            if (countValue > 10000) {
                countText = Text.valueOf(countValue / 10000).append(";");
            } else {
                countText = Text.valueOf(countValue);
            }
            this.countField.setShiftedText(countText, '0');
            // renderFrame returns the id of the layout element acted on this frame. Ids 23 and 25
            // page the slot grid, and 28 and 30 page the roster. Id 32 opens the guild screen when
            // the guild id is above zero, otherwise it switches to scene 4.
            switch (this.layout.renderFrame()) {
                case 23:
                    this.rightPetList.nextPage();
                    break;
                case 25:
                    this.rightPetList.prevPage();
                    break;
                case 28:
                    this.leftPetList.nextPage();
                    break;
                case 30:
                    this.leftPetList.prevPage();
                    break;
                case 32:
                    if (game.guild.guildInfo.guildId > 0) {
                        GuildNavigator.openGuildScreen(game.guild.guildInfo.guildId);
                        break;
                    } else {
                        game.screens.setScene(4, 1, true);
                        break;
                    }
            }

        }
        // Input is dispatched to children on every pass, including those before the info reply
        // arrives.
        Group.dispatchInput(this);
    }

    @Override
    public final void removeChild(Widget view, Action action) {
        Group.removeChild(this, view, action);
    }

    /**
     * Clears a pet from its currently assigned guild-pet slot by sending an
     * empty assignment request for that source slot.
     */
    public final void removePetFromSlot(Pet pet) {
        // Sends id 0 for the first slot whose entry parses to the pet's id. Nothing is sent if no
        // slot holds the pet. Null entries are skipped, and a non-numeric entry makes parseInt
        // throw NumberFormatException.
        int size = game.guild.myGuildPet.pets.size();
        for (int i = 0; i < size; i++) {
            Text entry = (Text) game.guild.myGuildPet.pets.get(i);
            if (entry != null) {
                if (Integer.parseInt(entry.value) == pet.petId) {
                    PetResponseHandler responseHandler = new PetResponseHandler();
                    GuildRequests guild = game.session.guildRequests;
                    GuildRequests.requestPetSetPet(i, 0, responseHandler);
                    return;
                }
            }
        }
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
        return false;
    }

    @Override
    public final boolean canGoForward() {
        return false;
    }

    @Override
    public final boolean canSkip() {
        return true;
    }

    @Override
    public final void createCopy() {
        // The dialog appears only when the guild has a build under petKey. Its amount is level *
        // rank.step + rank.offset: level 3, step 10 and offset 5 give 35, which replaces
        // placeholder0 in the looked-up template.
        GuildInfo guildInfo = (GuildInfo) game.guild.guildInfo.builds.get(game.guild.petKey);
        if (guildInfo != null) {
            Text title = ItemNames.lookup(212486);
            Text template = ItemNames.lookup(212464);
            Text amount = Text.valueOf((guildInfo.level * game.guild.rank.step) + game.guild.rank.offset);
            Text message = template.replace(game.placeholder0, amount);
            new GameDialog().showWithListener(title, message, 6, null);
        }
    }

    @Override
    public final int isEnabled() {
        return 38;
    }

    @Override
    public final boolean isLocked() {
        return false;
    }

    /**
     * Rebuilds the available roster list and syncs both visible grids with
     * the latest data.
     *
     * Roster entries are filtered by guild placement state and then sorted
     * before the paged views are refreshed.
     */
    public final void refreshPets() {
        // The next sync time is set as if a request had just gone out, so held input waits a full
        // interval.
        this.nextRefreshTime = game.clock.now();
        this.nextRefreshTime += this.refreshInterval;
        ObjectList currentList = game.petData.pets.activePets.views;
        this.leftPetList.adapter.clear();
        int itemCount = currentList.size();
        Pet pet;

        // A pet joins the roster only when no non-null slot entry matches its id text. Slots
        // ["12", "0", null] with pets 12 and 15 leave only pet 15. The inner loop ends either at a
        // match, which skips the pet, or past the last slot, which adds it.
        for (int i2 = 0; i2 < itemCount; i2++) {
            pet = (Pet) currentList.get(i2);
            int size3 = game.guild.myGuildPet.pets.size();
            int i = 0;
            while (true) {
                if (i < size3) {
                    Text entry = (Text) game.guild.myGuildPet.pets.get(i);
                    if (entry != null && Text.valueOf(pet.petId).matches(entry)) {
                        break;
                    }
                    i++;
                } else {
                    this.leftPetList.adapter.add(pet);
                    break;
                }
            }
        }

        PetSorter sorter = new PetSorter();
        // Sorting happens after filtering. Then both grids resync their cells, the roster from its
        // adapter and the slot grid from the guild slot list.
        ViewSorter.sort(this.leftPetList.adapter, sorter, false);
        this.leftPetList.syncCells();
        this.rightPetList.syncCells();
    }

    /**
     * Resets the game UI state.
     */
    public final void resetPanel() {
        // PetResponseHandler calls this after each failed reply for codes 1074, 7025 and 7026.
        Input.reset();
    }
}
