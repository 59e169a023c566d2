/*
 * Runs a succession screen built from three views of layout 86. Two of them hold the mode toggle,
 * the confirm button and the two pet boxes, and the bottom one slides in with a paged grid of
 * candidate pets. runTasks builds everything on its first call, then each frame compares panel
 * results with element ids. Pressing a pet box fills candidates through loadCandidates and starts
 * a slide, the toggle flips choiceMode, and confirm shows a price dialog. refreshSelection copies
 * leftPet, rightPet and choiceMode into the two SelectionState objects the BuildingViews show, and
 * draw re-places the views each frame so they follow the sliding panels.
 */
package app.pet.screen;

import app.pet.team.DataUtil;
import app.battle.hero.EquipItem;

import app.model2.Pet;
import app.model2.PetSorter;

import app.pet.model.SelectionState;
import app.pet.model.TextTable;

import m.cf.vip.VipRewardItem;

import engine.Actor;

import app.layout2.GroupElement;
import app.layout2.LayoutElement;
import app.layout2.LayoutNode;
import app.layout2.TextLayer;
import app.layout2.UiCache;

import app.mathutil.Canvas2;
import app.mathutil.ObjectList;
import app.mathutil.Rect;
import app.mathutil.Text;
import app.mathutil.Input;

import app.dialog.GameDialog;
import app.dialog.GridView;
import app.dialog.MatchScreen;

import app.scene.Scene;

import app.stack.ViewSorter;

import app.ui.Action;
import app.ui.Group;
import app.ui.Widget;

/**
 * Pet succession screen: lists the pets that may take part, shows the
 * chosen pair and asks to confirm the price in one of two payment modes.
 */
public final class PetSuccessionScreen extends Scene {

    /**
     * Player attribute key whose value indexes game.vip.vipItems in refreshSelection.
     */
    private static final int KEY_SELF = 12;

    // Element ids in layout 86.
    private static final int EL_GRID = 43;
    /**
     * Both heater ids are looked up in rightPanel and hidden once a left pet is chosen; elements
     * 13 and 34 play the same part for the right pet.
     */
    private static final int EL_LEFT_HEATER = 12;
    /**
     * These two elements are measured in leftPanel only for their x positions, which become startX
     * and endX of the bottom panel slide.
     */
    private static final int EL_LEFT_OPEN = 47;
    private static final int EL_RIGHT_HEATER = 33;
    private static final int EL_RIGHT_OPEN = 48;
    /**
     * These ids are the boxes in rightPanel that hold leftScene and rightScene, and also the
     * values rightPanel.renderFrame is compared with to open a list.
     */
    private static final int EL_LEFT_PANEL = 29;
    private static final int EL_RIGHT_PANEL = 30;
    /**
     * The toggle starts hidden, and refreshSelection shows it only when a left pet is chosen and
     * the VIP counter is set.
     */
    private static final int EL_MODE_TOGGLE = 10;

    // Scene state.
    public boolean initialized;
    /**
     * Created in runTasks and cleared in update, which also pops the pak layer pushed at
     * initialization.
     */
    public UiCache uiCache;
    public LayoutNode leftPanel;
    public LayoutNode rightPanel;
    public LayoutNode bottomPanel;

    public TextLayer infoBar;        // the "X:=:Y" page indicator
    public GridView effect;

    public int startX;  // resting x of bottomPanel
    public int endX;    // x of bottomPanel when slid in
    public int scrollStep; // (startX - endX) / 6

    // Mode state.
    public int mode;                 // which list is shown: 1 or 2
    public int choiceMode;           // payment mode 0 or 1, toggled by element 10
    /**
     * Null until runTasks creates it, so loadCandidates, which clears it, must not run before
     * initialization. The same list is handed to GridView.setup.
     */
    public ObjectList candidates;    // pets listed in the grid

    // Scene views.
    public BuildingView leftScene;
    public BuildingView rightScene;
    /**
     * leftState carries only the left pet; rightState carries both pets once a right pet is
     * chosen, and neither otherwise.
     */
    public SelectionState leftState;
    public SelectionState rightState;

    public Pet leftPet;
    public Pet rightPet;

    public Text title;

    // 0 = idle, 1-4 = list sliding in or out, 5-6 = list shown.
    public int phase;

    public PetSuccessionScreen() {
        // effect starts at the shared emptyView and is replaced by the candidate grid on the first
        // runTasks call.
        this.effect = (GridView) PetSuccessionScreen.emptyView;
        this.candidates = null;
    }

    /**
     * Returns true if the pet's gift in the given slot is below the given level.
     */
    private static boolean isLevelBelow(Pet p, int slot, int level) {
        // Slots are looked up by the same numbers 1 to 7 that applyGift writes.
        EquipItem g = (EquipItem) DataUtil.getData(p.petGifts, slot);
        return (g.level < level);
    }

    /**
     * Rebuilds candidates for mode 1, picking the source pet, or mode 2, picking the target pet.
     * Any pet already chosen on either side is excluded. The mode 2 filters apply only when
     * leftPet is set, which runTasks checks before asking for mode 2.
     */
    private void loadCandidates(int mode) {
        this.mode = mode;
        this.candidates.clear();
        ObjectList all = game.petData.pets.activePets.views;
        int n = all.size();
        for (int i = 0; i < n; i++) {
            Pet p = (Pet) all.get(i);
            if (this.leftPet != null) {
                if (this.leftPet.petId == p.petId) continue;
                // In mode 2 the pet must match the first pet's family and not have inherited yet.
                if (mode == 2) {
                    if (this.leftPet.template.family != p.template.family) continue;
                    if (p.inherit == 1) continue;
                }
            }
            if (this.rightPet != null
                    && this.rightPet.petId == p.petId) continue;
            if (mode == 1) {
                // Needs the minimum level, no earlier succession and one gift at the minimum level.
                int minLvl = game.succession.gLevel;
                // Example with gLevel 40: a level 38 pet is skipped. A level 45 pet with every
                // gift slot below 40 is skipped too, while one gift at level 40 lets it in.
                if (p.getLevel() < minLvl || p.succession == 1) continue;
                if (isLevelBelow(p, 1, minLvl) && isLevelBelow(p, 4, minLvl)
                        && isLevelBelow(p, 5, minLvl) && isLevelBelow(p, 6, minLvl)
                        && isLevelBelow(p, 7, minLvl) && isLevelBelow(p, 2, minLvl)
                        && isLevelBelow(p, 3, minLvl)) continue;
            }
            this.candidates.add(p);
        }
        // The list is sorted with every PetSorter option off before the slide starts. Mode 1 drops
        // any chosen right pet, because target eligibility depends on the source's family, and
        // slides only the bottom panel (phase 1). Mode 2 slides the bottom and right panels
        // together (phase 3).
        if (this.candidates.size() > 0) {
            PetSorter sorter = new PetSorter();
            sorter.configure(false, false, false, false, false);
            ViewSorter.sort(this.candidates, sorter, false);
            switch (this.mode) {
                case 1:
                    this.rightPet = null;
                    this.phase = 1;
                    this.refreshSelection();
                    break;
                case 2:
                    this.phase = 3;
                    break;
            }
        } else {
            // With no candidates the phase stays unchanged, and a sound and a message are shown
            // instead of an empty list.
            game.sound.play(0x0D);
            Text msg = TextTable.getText(0x0007B109);
            new MatchScreen()
                    .castSpell(msg, 6, 1, null);
        }
    }

    /**
     * Must run after any change to leftPet, rightPet or choiceMode so the pet boxes, the toggle
     * label and the two states match them. loadCandidates and the toggle handler call it.
     */
    public final void refreshSelection() {
        LayoutElement leftMain = this.rightPanel.findById(EL_LEFT_HEATER);
        LayoutElement leftStripe = this.rightPanel.findById(EL_RIGHT_HEATER);
        if (this.leftPet == null) {
            leftMain.visible = true;
            leftStripe.visible = true;
        } else {
            leftMain.visible = false;
            leftStripe.visible = false;
            // The price label is shown only while VIP counter 21 is set.
            int unitIdx = game.player.attributes
                    .get(KEY_SELF);
            VipRewardItem info = (VipRewardItem) game.vip.vipItems
                    .get(unitIdx);
            byte c = (info.counters.get(21) == 0) ? (byte)0 : (byte)1;
            if (c != 0) {
                GroupElement el = (GroupElement) this.leftPanel
                        .findById(EL_MODE_TOGGLE);
                el.visible = true;
                // The label shows the mode 1 price with the same ceiling formula
                // sendSuccessionRequest charges. For example, level 25, fbM 10 and fbN 5 give 15,
                // which is put into the title text's first placeholder.
                Text amt = Text
                        .valueOf(
                                (this.leftPet.getLevel() + game.succession.fbM - 1)
                                        / game.succession.fbM
                                        * game.succession.fbN);
                el.imageRef = title.replace(game.placeholder0, amt);
            }
        }
        LayoutElement rightMain = this.rightPanel
                .findById(13);
        LayoutElement rightStripe = this.rightPanel
                .findById(34);
        if (this.rightPet == null) {
            rightMain.visible = true;
            rightStripe.visible = true;
            this.rightState.first = null;
            this.rightState.second = null;
        } else {
            rightMain.visible = false;
            rightStripe.visible = false;
            this.rightState.first = this.leftPet;
            this.rightState.second = this.rightPet;
        }
        // Both states receive choiceMode on every refresh, which is how a toggle reaches the two
        // pet views.
        this.rightState.mode = this.choiceMode;
        this.leftState.mode = this.choiceMode;
        this.leftState.first = this.leftPet;
    }

    private void updateInfoText() {
        // pageIndex is 0-based, so the first of seven pages reads 1:=:7.
        Text lbl = new Text("").append(this.effect.pageIndex + 1)
                .append(":=:")
                .append(this.effect.pageCount);
        this.infoBar.setShiftedText(lbl, '0');
    }

    @Override
    public final void runTasks() {
        if (!this.initialized) {
            this.initialized = true;
            // Pairs with popLayer in update.
            game.pakCache.pushLayer();
            this.uiCache = game.createUiCache();

            // All three panels come from layout 86.
            this.uiCache.loadScreen(86, -1);
            // Three separate views of the same layout are created, and the first two are sized to
            // the full screen.
            this.leftPanel = this.uiCache.createView(86);
            this.leftPanel.width2 = (short) this.screenX;
            this.leftPanel.height2 = (short) this.screenY;

            this.rightPanel = this.uiCache.createView(86);
            this.rightPanel.resourceId = 0x0D;
            this.rightPanel.width2 = (short) this.screenX;
            this.rightPanel.height2 = (short) this.screenY;

            this.bottomPanel = this.uiCache.createView(86);
            this.bottomPanel.resourceId = 0x0E;
            this.bottomPanel.hasPendingTasks();

            GroupElement modeT =
                    (GroupElement) this.leftPanel
                            .findById(EL_MODE_TOGGLE);
            this.title = TextTable.getText(0x0007B10D);
            modeT.visible = false;

            Rect leftOpen = this.leftPanel.computeRect(EL_LEFT_OPEN);
            this.startX = leftOpen.x;
            // The bottom panel rests at the EL_LEFT_OPEN point until a list is opened.
            this.bottomPanel.posX = (short) leftOpen.x;
            this.bottomPanel.posY = (short) leftOpen.y;
            Rect rightOpen = this.leftPanel.computeRect(EL_RIGHT_OPEN);
            this.endX = rightOpen.x;
            // The slide covers startX - endX in sixths, with the remainder dropped. For startX 300
            // and endX 0 the step is 50, and because the snap happens only once posX passes endX,
            // reaching it takes 7 frames.
            this.scrollStep = (this.startX - this.endX) / 6;

            this.candidates = new ObjectList();

            this.leftState = new SelectionState();
            this.rightState = new SelectionState();
            this.leftScene = new BuildingView();
            this.leftScene.initialize();
            this.leftScene.setItem(this.leftState);
            Group.addChild(this, this.leftScene, null);
            // These are initial bounds for the two pet views. draw recomputes them every frame
            // because rightPanel moves during a mode 2 slide.
            Rect l = this.rightPanel.computeRect(EL_LEFT_PANEL);
            Widget.setBounds(this.leftScene, l.x, l.y, l.width, l.height);
            this.rightScene = new BuildingView();
            this.rightScene.initialize();
            this.rightScene.setItem(this.rightState);
            Group.addChild(this, this.rightScene, null);
            Rect r = this.rightPanel.computeRect(EL_RIGHT_PANEL);
            Widget.setBounds(this.rightScene, r.x, r.y, r.width, r.height);

            // Wire the GridView of pet candidates.
            ActionHandler handler = new ActionHandler();
            // Grid cell presses are reported to this screen with action code 1; the two confirm
            // dialogs use codes 2 and 3.
            handler.setAction(this, 1);
            UnitView v = new UnitView();
            // Each grid cell is drawn by a UnitView with its own ui cache and its own view of
            // layout 86.
            v.dialog = v.host.createUiCache();
            v.dialog.loadScreen(86, -1);
            v.bindLayout(v.dialog.createView(86));
            GridView gv = new GridView();
            GridView.setup(gv, true, this.candidates,
                    v, handler);
            gv.cellSpacingX = 3;
            gv.cellSpacingY = 0;
            Rect gvR = this.bottomPanel.computeRect(EL_GRID);
            Widget.setBounds(gv, gvR.x, gvR.y, gvR.width, gvR.height);
            Group.addChild(this, (this.effect = gv),
                    null);

            this.infoBar = (TextLayer) this.bottomPanel
                    .findById(11);
            this.infoBar.size = -1;
        }
        // Children are laid out every frame before any input is acted on, and dispatchInput at the
        // end runs even while tasks are pending.
        Group.layoutChildren(this);

        // Panel results and slides are handled only when no widget task is pending, so queued
        // tasks pause the phase logic.
        if (!Widget.hasPending(this)) {
            if (this.phase == 0) {
                // The result is compared with element ids: 2 asks to confirm the pair, and 10 is
                // EL_MODE_TOGGLE.
                int r = this.leftPanel.renderFrame();
                switch (r) {
                    case 2: {
                        // Confirm the price of the chosen pair.
                        if (this.leftPet != null && this.rightPet != null) {
                            // Mode 0 shows the rounded-down price sendSuccessionRequest charges. A
                            // level 9 source with sucM 10 shows 0 coins and 0 YueLi in the two
                            // placeholders.
                            if (this.choiceMode == 0) {
                                int factor = this.leftPet.getLevel()
                                        / game.succession.sucM;
                                int gold = factor * game.succession.sucN;
                                int silver = factor * game.succession.sucO;
                                Text msg1 = TextTable.getText(0x0007B10C);
                                Text goldT = Text.valueOf(gold);
                                Text msg2 = msg1.replace(game.placeholder0, goldT);
                                Text silverT = Text.valueOf(silver);
                                Text message = msg2.replace(game.placeholder1, silverT);
                                GameDialog dlg = new GameDialog();
                                Text confirm = TextTable.getText(0x0007B10E);
                                ActionHandler ah1 = new ActionHandler();
                                ah1.setAction(this, 2);
                                dlg.showWithListeners(confirm, message, 6, ah1, null);
                            } else if (this.choiceMode == 1) {
                                // Mode 1 shows the rounded-up cycle price sendSuccessionRequest
                                // charges for that mode.
                                int amt = (this.leftPet
                                        .getLevel()
                                        + game.succession.fbM - 1)
                                        / game.succession.fbM
                                        * game.succession.fbN;
                                Text msgA = TextTable.getText(0x0007B107);
                                Text amtT = Text.valueOf(amt);
                                Text msgB = msgA.replace(game.placeholder0, amtT);
                                GameDialog dlg = new GameDialog();
                                Text confirm = TextTable.getText(0x0007B10E);
                                ActionHandler ah2 = new ActionHandler();
                                ah2.setAction(this, 3);
                                dlg.showWithListeners(confirm, msgB, 6, ah2, null);
                            }
                        }
                        break;
                    }
                    case 10:
                        if (this.choiceMode == 0) {
                            this.choiceMode = 1;
                        } else {
                            this.choiceMode = 0;
                        }
                        this.refreshSelection();
                        break;
                }
                switch (this.rightPanel.renderFrame()) {
                    case 29:
                        this.loadCandidates(1);
                        break;
                    case 30:
                        // A target list needs a chosen source, because mode 2 filters by leftPet's
                        // family.
                        if (this.leftPet != null) {
                            this.loadCandidates(2);
                        }
                        break;
                }
            } else {
                // Phases 1 and 2 move only bottomPanel, while 3 and 4 move rightPanel by the same
                // step alongside it. Each slide snaps to its end value once passed and then
                // switches phase.
                switch (this.phase) {
                    case 1:
                        Input.reset();
                        this.bottomPanel.posX -= this.scrollStep;
                        if (this.bottomPanel.posX < this.endX) {
                            this.bottomPanel
                                    .posX = (short) this.endX;
                            this.phase = 5;
                        }
                        break;
                    case 2:
                        Input.reset();
                        this.bottomPanel.posX += this.scrollStep;
                        if (this.bottomPanel.posX > this.startX) {
                            this.bottomPanel
                                    .posX = (short) this.startX;
                            this.phase = 0;
                        }
                        break;
                    case 3: {
                        Input.reset();
                        this.bottomPanel.posX -= this.scrollStep;
                        this.rightPanel.posX -= this.scrollStep;
                        if (this.bottomPanel.posX < this.endX) {
                            this.bottomPanel
                                    .posX = (short) this.endX;
                            // rightPanel ends shifted from the screen origin by the whole slide
                            // distance startX - endX, matching bottomPanel's travel. Phase 4
                            // returns it to the origin.
                            this.rightPanel.posX = (short) (Widget
                                    .originX(this) - this.startX + this.endX);
                            this.phase = 6;
                        }
                        break;
                    }
                    case 4:
                        Input.reset();
                        this.bottomPanel.posX += this.scrollStep;
                        this.rightPanel.posX += this.scrollStep;
                        if (this.bottomPanel.posX > this.startX) {
                            this.bottomPanel
                                    .posX = (short) this.startX;
                            this.rightPanel.posX = (short) Widget
                                    .originX(this);
                            this.phase = 0;
                        }
                        break;
                    case 5:
                    case 6:
                        // While the list is shown, 0x23 and 0x01 page the grid and 0x2C closes it.
                        // Closing slides back through phase 2 or 4 to match the mode that opened
                        // the list.
                        switch (this.bottomPanel.renderFrame()) {
                            case 0x23:
                                this.effect.nextPage();
                                this.updateInfoText();
                                break;
                            case 0x01:
                                this.effect.prevPage();
                                this.updateInfoText();
                                break;
                            case 0x2C:
                                if (this.mode == 1) {
                                    this.phase = 2;
                                } else if (this.mode == 2) {
                                    this.phase = 4;
                                }
                                break;
                        }
                        break;
                }
            }
        }
        Group.dispatchInput(this);
    }

    @Override
    public final void draw(Canvas2 c2) {
        if (this.initialized) {
            // leftPanel is pinned to the widget origin every frame, while rightPanel and
            // bottomPanel keep the positions the slide phases gave them.
            int x = Widget.originX(this);
            this.leftPanel.posX = (short) x;
            int y = Widget.originY(this);
            this.leftPanel.posY = (short) y;
            int alpha = Canvas2.blend(this.opacity, this.pointerState);
            this.leftPanel.alpha = alpha;
            this.leftPanel.draw(c2);

            // The pet views are re-placed from rightPanel's current boxes so they move with it
            // during a mode 2 slide.
            Rect boxA = this.rightPanel.computeRect(EL_LEFT_PANEL);
            Widget.setBounds(this.leftScene, boxA.x, boxA.y,
                    boxA.width, boxA.height);
            Rect boxB = this.rightPanel.computeRect(EL_RIGHT_PANEL);
            Widget.setBounds(this.rightScene, boxB.x, boxB.y,
                    boxB.width, boxB.height);
            int alpha2 = Canvas2.blend(this.opacity, this.pointerState);
            this.rightPanel.alpha = alpha2;
            this.rightPanel.draw(c2);

            Rect gridRect = this.bottomPanel.computeRect(EL_GRID);
            Widget.setBounds(this.effect,
                    gridRect.x, gridRect.y, gridRect.width, gridRect.height);
            // The page indicator is rebuilt on every draw, not only after paging.
            this.updateInfoText();
            int alpha3 = Canvas2.blend(this.opacity, this.pointerState);
            this.bottomPanel.alpha = alpha3;
            this.bottomPanel.draw(c2);
            // Children, including the grid and the two pet views, are drawn last, above all three
            // panels.
            Group.drawChildren(this, c2);
        }
    }

    @Override public final boolean hasPendingTasks() { return Widget.hasPending(this); }
    @Override public final Actor renderFrame() { return null; }
    @Override public final boolean canGoBack() { return true; }
    @Override public final boolean canGoForward() { return true; }
    @Override public final boolean canSkip() { return false; }
    @Override public final int isEnabled() { return -1; }
    @Override public final boolean isLocked() { return false; }
    @Override public final void setContent(Actor a) { }
    @Override public final void createCopy() { }
    @Override public final Rect findById(int id) { return null; }
    /**
     * Undoes runTasks' setup: it clears the ui cache and pops the pak layer pushed there.
     */
    @Override public final void update() { this.uiCache.clear(); Group.updateChildren(this); game.pakCache.popLayer(); }
    @Override public final void queueTask(Action t) { Widget.addTask(this, t); }
    @Override public final void removeChild(Widget w, Action e) { Group.removeChild(this, w, e); }
    @Override public final void addChild(Widget w, Action e) { Group.addChild(this, w, e); }
    @Override public final Widget findChild(Text name, boolean e) {
        return Group.findChildAt(this, name, e);
    }
}
