/*
 * Drives the experience panel of the feeding screen. Each draw reads the bound pet's current and
 * next-level experience to size the fill bar. When the parent BattleScene has pets in its slots,
 * draw also asks it for totalScore and locate and previews the resulting level on two extra bars.
 * startIntro builds the slot grid, refreshSlotStates mirrors the scene's occupied list into it,
 * and runTasks reacts when renderFrame returns 24 by confirming with a dialog or calling
 * sendBattleRequest. The container must be a BattleScene, and BattleScene.prepare assigns node,
 * bounds16, label, area and the bars before startIntro or draw run.
 */
package app.city.scene;

import app.config.AppState;
import app.config.GameState;
import app.dialog.PanelView;
import app.dialog.GameDialog;
import app.json.JsonArray;
import app.json.JsonObject;
import app.layout2.LayoutNode;
import app.layout2.SpriteLayer;
import app.layout2.TextLayer;
import app.layout2.UiCache;
import app.manor.net.ManorRequests;
import app.mathutil.Canvas2;
import app.mathutil.IntList;
import app.mathutil.MathUtil;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.model2.LabelLookup;
import app.model2.Pet;
import app.screen.GameScreen;
import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;
import game.village.model.LandManager;
import game.village.model.LandObject;

/**
 * Experience panel of the feeding screen: shows the pet's experience bar
 * with a preview of the placed pets, the placement slots, and sends the
 * strengthen request.
 */
public final class BattleController extends Group {

    /** Root node of this panel's layer tree. */
    public LayoutNode node;

    /**
     * Direction of the preview bar's pulse: true while {@link #shakeTick}
     * counts down.
     */
    public boolean shaking;

    /**
     * Skin cache used to build this widget's layer tree.
     */
    public UiCache skin;

    /**
     * Bounding rect of the experience bar (child 23 of the layer tree).
     */
    public Rect bounds16;

    /**
     * Experience label (the "x:=:y" text), re-rendered every {@link #draw}.
     */
    public TextLayer label;

    /** Pet whose experience is shown. */
    public Pet board;

    /** Slot grid created by {@link #startIntro()}. */
    public PanelView intro;
    /**
     * Bars looked up by BattleScene.prepare: hpBarA (element 7) shows the previewed fill, hpBarB
     * (element 23, the same element as bounds16) shows the current experience, and hpBarC (element
     * 8) shows progress into the next level when the preview crosses a level.
     */
    public SpriteLayer hpBarA;
    public SpriteLayer hpBarB;
    public SpriteLayer hpBarC;

    /** Amount passed to {@link ManorRequests#feedPet} on the next update. */
    public int pendingAnim;

    /**
     * Area of the slot grid (child 9 of the layer tree).
     */
    public Rect area;
    /**
     * Pulse counter kept between 0 and 10 by runTasks; draw maps it onto the alpha of the visible
     * preview bars.
     */
    public int shakeTick;

    /** Whether the placed pets raise the pet to a higher level. */
    public boolean hasTarget;

    public Group group = (Group) UNSET;

    /**
     * Takes its bounds from the host's pet panel rectangle and gets its own skin cache, which
     * update clears on every call.
     */
    public BattleController() {
        this.bounds = host.petPanelBounds;
        skin = host.createUiCache();
    }

    @Override
    public final Widget findChild(Text name, boolean deep) {
        return Group.findChildAt(this, name, deep);
    }

    /**
     * Rect ids are resolved against node, so node must be assigned before any lookup.
     */
    @Override
    public final Rect findById(int id) {
        return node.computeRect(id);
    }

    @Override
    public final void update() {
        // Resetting pendingAnim to 0 right after the call makes feedPet fire once per stored
        // amount instead of on every update.
        if (this.pendingAnim > 0) {
            ManorRequests manor = host.session.buildingModule;
            ManorRequests.feedPet(null, this.board, false, this.pendingAnim);
            this.pendingAnim = 0;
        }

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

    @Override
    public final void draw(Canvas2 g) {
        node.posX = (short) Widget.originX(this);
        node.posY = (short) Widget.originY(this);
        node.alpha = Canvas2.blend(this.opacity, this.pointerState);

        int levelExp = this.board.getLevelExp();
        int upLevelExp = this.board.getUpLevelExp();
        Rect bar = this.bounds16;
        int fill = 0;
        // A pet whose next-level requirement is 0 or less shows an empty bar instead of a scaled
        // fill.
        if (upLevelExp > 0) {
            fill = MathUtil.scaleBetween(levelExp, 0, 10, upLevelExp, bar.width);
        }
        if (this.hpBarB != null) {
            this.hpBarB.applyLayout(this.node.width2, this.node.height2, bar.x, bar.y, fill, bar.height);
        }

        BattleScene scene = (BattleScene) container;
        // The preview runs only while at least one slot is filled. totalScore sums what the placed
        // pets give, locate turns that into the remainder inside the reached level (values[0]) and
        // that level (values[1]), and the remainder is scaled against that level's requirement.
        if (scene.countOccupied() > 0) {
            int level = this.board.getLevel();
            IntList target = scene.locate(scene.totalScore(null));
            int remainder = target.values[0];
            int targetLevel = target.values[1];
            int needed = host.petData.petSlots.getSlotAt(targetLevel).getStat2();
            int previewFill;
            if (needed > 0) {
                previewFill = MathUtil.scaleBetween(remainder, 0, 10, needed, bar.width);
            } else {
                previewFill = 0;
            }
            // Outside its capped result, locate only walks upward from the current level, so this
            // branch means no level is gained and hpBarA alone shows the partial preview.
            if (targetLevel <= level) {
                this.hpBarA.visible = true;
                this.hpBarC.visible = false;
                this.hpBarA.applyLayout(node.width2, node.height2, bar.x, bar.y, previewFill, bar.height);
            } else {
                // Level-up: the first bar is full, the second shows the new level's progress.
                this.hpBarA.visible = true;
                this.hpBarA.applyLayout(node.width2, node.height2, bar.x, bar.y, bar.width, bar.height);
                this.hpBarC.visible = true;
                this.hpBarC.applyLayout(node.width2, node.height2, bar.x, bar.y, previewFill, bar.height);
            }
        } else {
            // With no pets placed, both preview bars are hidden.
            Group.findChildAt(host.screens, host.petScreenId, true);
            this.hpBarC.visible = false;
            this.hpBarA.visible = false;
        }

        // Both preview bars take their alpha from shakeTick, so they fade in and out as the
        // counter moves between 0 and 10.
        if (this.hpBarC.visible) {
            int alpha = MathUtil.scaleBetween(this.shakeTick, 0, 0, 10, 255);
            this.hpBarC.colorIndex = Canvas2.setAlpha(this.hpBarC.colorIndex, alpha);
        }
        if (this.hpBarA.visible) {
            int alpha = MathUtil.scaleBetween(this.shakeTick, 0, 0, 10, 255);
            this.hpBarA.colorIndex = Canvas2.setAlpha(this.hpBarA.colorIndex, alpha);
        }
        // The label joins current and required experience, e.g. 40 and 100 give "40:=:100".
        Text text = Text.valueOf(levelExp).append(":=:").append(upLevelExp);
        this.label.setShiftedText(text, '0');
        // The layer tree is drawn before the child widgets, so the slot grid added by startIntro
        // is painted over the panel.
        this.node.draw(g);
        Group.drawChildren(this, g);
    }

    @Override
    public final void runTasks() {
        Group.layoutChildren(this);
        // Only a renderFrame result of 24 is handled; it plays sound 0 and starts the feed flow.
        switch (this.node.renderFrame()) {
            case 24: {
                host.sound.play(0);
                BattleScene scene = (BattleScene) container;
                int count = scene.occupied.size();
                int placed = 0;
                for (int index = 0; index < count; ++index) {
                    placed = (Pet) scene.occupied.get(index) != null ? placed + 1 : placed;
                }

                // With every slot empty nothing is sent.
                if (placed > 0) {
                    Text warning = null;
                    for (int index = 0; index < count; ++index) {
                        Pet pet = (Pet) scene.occupied.get(index);
                        // A warning is set if any placed pet has template rank above 2 or star
                        // level 3 or more; later matches only set the same label again.
                        if (pet != null && (pet.template.rank > 2 || pet.getStarLevel() >= 3)) {
                            warning = LabelLookup.getLabel(438935);
                        }
                    }

                    if (warning != null) {
                        // Ask before feeding valuable pets.
                        Text title = LabelLookup.getLabel(438946);
                        // The dialog's listener is a mode-2 BattleEventHandler whose onComplete
                        // calls sendBattleRequest, so the request is sent only after the player
                        // confirms.
                        BattleEventHandler handler = new BattleEventHandler();
                        handler.bind(this, 2);
                        new GameDialog().showWithListeners(title, warning, 6, handler, null);
                    } else {
                        sendBattleRequest();
                    }
                }
                break;
            }
            default:
                break;
        }

        // Trace: counting down from 10 gives 9, 8 … 0, and the next step clamps back to 0 and
        // flips direction. Each end value therefore shows on two consecutive calls, and a full
        // cycle takes 22 calls.
        if (this.shaking) {
            --this.shakeTick;
            if (this.shakeTick < 0) {
                this.shakeTick = 0;
                this.shaking = false;
            }
        } else {
            ++this.shakeTick;
            if (this.shakeTick > 10) {
                this.shakeTick = 10;
                this.shaking = true;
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
     * Sends the strengthen request with the placed pets.
     */
    public final void sendBattleRequest() {
        BattleScene scene = (BattleScene) this.container;
        // hasTarget is recomputed on every send and is true only when the placed pets push locate
        // past the pet's current level; it decides whether building data is attached.
        this.hasTarget = false;
        IntList target = scene.locate(scene.totalScore(null));
        if (target.values[1] > this.board.getLevel()) {
            this.hasTarget = true;
        }

        // Builds a comma-separated id list in slot order, skipping empty slots: slots holding pets
        // 7, empty, 9 give "7,9". The separator is added only once the list is non-empty, so there
        // is no leading comma.
        Text petIds = new Text();
        int count = scene.occupied.size();
        for (int index = 0; index < count; ++index) {
            Pet placed = (Pet) scene.occupied.get(index);
            if (placed != null) {
                petIds = (!GameState.isNullOrEmpty(petIds) ? petIds.append(",") : petIds).append(placed.petId);
            }
        }

        // Uses the same slot order, so the n-th template id here belongs to the n-th pet id above.
        Text typeIds = new Text();
        for (int index = 0; index < count; ++index) {
            Pet placed = (Pet) scene.occupied.get(index);
            if (placed != null) {
                typeIds = (!GameState.isNullOrEmpty(typeIds) ? typeIds.append(",") : typeIds).append(placed.template.id);
            }
        }

        PetUpdateHandler callback = new PetUpdateHandler();
        callback.controller = this;
        ManorRequests manor = host.session.buildingModule;
        Pet pet = this.board;
        boolean upgrading = this.hasTarget;
        GameState state = GameState.getInstance();
        Text module = new Text("manorcp");
        Text service = new Text("pet2");
        Text action = new Text("strengthen");
        JsonObject params = new JsonObject();
        Text key = new Text();
        key.value = "mypId";
        params.put(key, pet.petId);
        key.value = "mypIds";
        params.put(key, petIds);
        key.value = "pIds";
        params.put(key, typeIds);
        // The buildings entry is sent only when the pet has a lair (battleId above 0) and this
        // feed raises its level. It holds a request built from the lair's item id and the adjacent
        // facilities found in the buildings cache.
        if (pet.battleId > 0 && upgrading) {
            LandObject lair = state.buildingsCache.findById(pet.battleId);
            if (lair != null) {
                JsonObject building = LandManager.buildRequest(lair.itemId, state.buildingsCache.findAdjacentFacilities(lair, lair.posX, lair.posY));
                JsonArray buildings = new JsonArray();
                buildings.add((Object) building);
                key.value = "buildings";
                params.put(key, buildings);
            } else {
                // The pet's lair was not found.
                new Text("\u6709\u95ee\u9898\uff1a\u602a\u517d\u627e\u4e0d\u5230\u5b83\u6240\u5728\u7684\u5de2\u7a74\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e\uff5e");
            }
        }
        AppState app = AppState.getInstance();
        // Sends manorcp/pet2/strengthen to the app's base URL with mypId, mypIds, pIds and the
        // optional buildings. The reply goes to a PetUpdateHandler that holds a reference back to
        // this controller.
        state.session.send(app.baseUrl, module, service, action, 1086, params, true, true, true, callback);
    }

    /**
     * Build the slot grid with a pet cell prototype and six drop zones
     * along the left and right edges of {@link #area}.
     */
    public final void startIntro() {
        // A previous grid is only flagged detached before being replaced; startIntro runs again
        // each time the scene binds a new pet.
        if (this.intro != null) {
            this.intro.detached = true;
        }

        ObjectList requests = new ObjectList();
        // This sprite carries its own skin cache and layer tree. PetSprite.newCell clones that
        // tree and copies owner for every further cell.
        PetSprite sprite = new PetSprite();
        sprite.body = sprite.host.createUiCache();
        sprite.body.loadScreen(30, -1);
        sprite.bindNode(sprite.body.createView(30));
        sprite.owner = this.board;

        // Mode-1 handler: a tapped cell's PlacementRequest reaches onComplete, which flies the pet
        // out and empties its slot.
        BattleEventHandler handler = new BattleEventHandler();
        handler.bind(this, 1);
        ObjectList zones = new ObjectList();
        // Three rows times two sides give six 50x50 zones. With area.x 20, width 300 and height
        // 240, left zones sit at x 20 and right zones at x 270, both at y 0, 80 and 160.
        for (int row = 0; row < 3; ++row) {
            Rect leftZone = new Rect();
            leftZone.x = this.area.x;
            leftZone.y = this.area.height / 3 * row;
            leftZone.width = 50;
            leftZone.height = leftZone.width;
            zones.add(leftZone);

            Rect rightZone = new Rect();
            rightZone.x = this.area.x + this.area.width - 50;
            rightZone.y = this.area.height / 3 * row;
            rightZone.width = 50;
            rightZone.height = rightZone.width;
            zones.add(rightZone);
        }

        this.intro = new PanelView();
        PanelView.setup(this.intro, requests, sprite, handler, zones);
        // The grid becomes a child before its bounds are set and before refreshSlotStates fills it
        // with items.
        Group.addChild(this, this.intro, null);

        Widget.setBounds(this.intro, this.area.x, this.area.y, this.area.width, this.area.height);

        this.refreshSlotStates();
    }

    /**
     * Push one {@link PlacementRequest} per slot into {@link #intro} and
     * report the level gain to the game screen.
     */
    public final void refreshSlotStates() {
        BattleScene scene = (BattleScene) this.container;
        // One request is made per slot, with a null target for empty ones, so item positions match
        // slot indices.
        ObjectList requests = new ObjectList();
        int count = scene.occupied.size();
        for (int index = 0; index < count; ++index) {
            PlacementRequest request = new PlacementRequest();
            request.target = (Pet) scene.occupied.get(index);
            requests.add(request);
        }

        // The grid's existing items list is refilled rather than replaced.
        this.intro.items.clear();
        this.intro.items.addAll(requests);

        // Reports the level gain to the pet screen, e.g. pet level 5 with target level 7 sets
        // bonusSteps to 2.
        BattleScene current = (BattleScene) this.container;
        int level = this.board.getLevel();
        IntList target = current.locate(current.totalScore(null));
        int targetLevel = target.values[1];
        ((GameScreen) Group.findChildAt(host.screens, host.petScreenId, true)).bonusSteps = targetLevel - level;
    }
}
